/*
 * Fills the selection overflow menu with two actions that only change shared state. One asks for
 * delete confirmation and the other selects every favorite. Both close the menu by clearing
 * showFavSelectionMenu, and no contact is removed here.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evsavel.everdialer.by.svhp.modal.data.Contact

internal class FavoritesDropdownMenuContent(
    private val favorites: List<Contact>,
    private val showFavSelectionMenu: MutableState<Boolean>,
    private val selectedFavorites: MutableState<Set<String>>,
    private val showFavDeleteConfirm: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        DropdownMenuItem(
            text = { Text("Delete selected") },
            leadingIcon = { Icon(Icons.Default.Delete, null) },
            onClick = remember {
                {
                    showFavSelectionMenu.value = false
                    // With an empty selection the menu just closes and no confirmation is raised.
                    if (selectedFavorites.value.isNotEmpty()) {
                        showFavDeleteConfirm.value = true
                    }
                }
            }
        )
        DropdownMenuItem(
            text = { Text("Select all") },
            leadingIcon = { Icon(Icons.Default.SelectAll, null) },
            onClick = remember(favorites) {
                {
                    selectAllFavorites(favorites)
                }
            }
        )
    }

    private fun selectAllFavorites(list: List<Contact>) {
        showFavSelectionMenu.value = false
        // This replaces the selection rather than merging into it. Duplicate ids collapse, so ids
        // a, b, a give {a, b} and a count of 2.
        selectedFavorites.value = list.map { it.id }.toSet()
    }
}
