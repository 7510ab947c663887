/*
 * Builds the top bar actions for the notes screen: an overflow button and a dropdown with a single
 * entry that hides the notes tab. The menu's open flag lives in the caller's MutableState. The
 * button sets it true, dismissing sets it false, and the menu's expanded value reads it, so the
 * caller decides whether the menu shows.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenuItem
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@Composable
internal fun RowScope.NotesTopBarActions(showOverflowState: MutableState<Boolean>, prefs: PreferenceManager, navigator: DestinationsNavigator) {
Box {
            IconButton(
                onClick = {
                            showOverflowState.value = true
                        }
            ) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
RivoDropdownMenu(
    expanded = showOverflowState.value,
    onDismissRequest = { showOverflowState.value = false }
) {
                        // Closes the menu first, then saves tab_show_notes as false and navigates
                        // up from the notes screen.
                        RivoDropdownMenuItem(
                            text = "Hide Notes",
                            onClick = {
                                showOverflowState.value = false
                                prefs.setBoolean("tab_show_notes", false)
                                navigator.navigateUp()
                            },
                            leadingIcon = Icons.Default.VisibilityOff,
                            iconColor = Color(0xFF607D8B)
                        )
                }
}
}
