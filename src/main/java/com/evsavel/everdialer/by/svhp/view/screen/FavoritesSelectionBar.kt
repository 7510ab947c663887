/*
 * Lays out the selection-mode top bar: a close button, a live count of selected favorites, and an
 * overflow button that anchors a dropdown menu. All state lives in the MutableState objects passed
 * in. The bar writes selectionMode, selectedFavorites and showFavSelectionMenu directly, and hands
 * showFavDeleteConfirm on to FavoritesDropdownMenuContent. Reading selectedFavorites and
 * showFavSelectionMenu during composition makes the bar recompose whenever either changes.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact

internal class FavoritesSelectionBar(
    val selectionMode: MutableState<Boolean>,
    val selectedFavorites: MutableState<Set<String>>,
    val showFavSelectionMenu: MutableState<Boolean>,
    val favorites: List<Contact>,
    val showFavDeleteConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 4.dp)
        ) {
            IconButton(onClick = remember {
                {
                    // Leaving selection mode also empties the selection, so the count starts at
                    // zero the next time.
                    selectionMode.value = false
                    selectedFavorites.value = emptySet()
                }
            }) { Icon(Icons.Default.Close, null) }
            Text(
                text = selectedFavorites.value.size.toString() + " selected",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            // The Box anchors the dropdown to the overflow button's position.
            Box {
                IconButton(onClick = remember {
                    {
                        showFavSelectionMenu.value = true
                    }
                }) { Icon(Icons.Default.MoreVert, null) }
                DropdownMenu(
                    expanded = showFavSelectionMenu.value,
                    onDismissRequest = remember {
                        {
                            // Tapping outside or pressing back closes the menu by clearing the
                            // same flag that the overflow button sets.
                            showFavSelectionMenu.value = false
                        }
                    }
                ) { with(FavoritesDropdownMenuContent(favorites, showFavSelectionMenu, selectedFavorites, showFavDeleteConfirm)) { Content() } }
            }
        }
    }
}
