/*
 * Draws a selection header row with a close button that leaves selection mode, a count of the
 * selected keys and an overflow menu. All state lives in MutableState holders owned by the caller,
 * so the bar only reads and writes them. Reading selectedLogs.value during composition makes the
 * count redraw whenever the set changes. Menu items come from RecentScreenMenuContent, which gets
 * the same holders plus the context and the delete-confirm flag.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own and is called like a composable through invoke.
 */
internal class RecentsSelectionBar(
    private val selectionMode: MutableState<Boolean>,
    private val selectedLogs: MutableState<Set<String>>,
    private val showSelectionMenu: MutableState<Boolean>,
    private val context: Context,
    private val showSelectionDeleteConfirm: MutableState<Boolean>
){
    @Composable operator fun invoke() {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.statusBarsPadding()
				.padding(horizontal = 8.dp, vertical = 4.dp),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {
			// Clears both the flag and the set, so entering selection mode again starts with
			// nothing selected.
			IconButton(
				onClick = {
					selectionMode.value = false
                    selectedLogs.value = emptySet()
				}
			) {
				Icon(
					Icons.Default.Close,
					contentDescription = "Cancel",
					tint = MaterialTheme.colorScheme.onPrimaryContainer
				)
			}

			// weight(1f) takes the free width and pushes the menu button to the far end; with
			// three keys selected this reads "3 selected".
			Text(
				text = "${selectedLogs.value.size} selected",
				color = MaterialTheme.colorScheme.onPrimaryContainer,
				style = MaterialTheme.typography.titleMedium,
				modifier = Modifier.weight(1f)
			)

			// The Box gives the DropdownMenu the button as its anchor, so the menu opens at the
			// button's position.
			Box(contentAlignment = Alignment.TopStart) {
				IconButton(onClick = { showSelectionMenu.value = true }) {
					Icon(
						Icons.Default.MoreVert,
						contentDescription = "More",
						tint = MaterialTheme.colorScheme.onPrimaryContainer
					)
				}
				// Visibility is driven only by showSelectionMenu; the MoreVert button sets it
				// and a dismiss clears it. The same state is passed to the menu content so an item
				// can close the menu itself.
				DropdownMenu(
					expanded = showSelectionMenu.value,
					onDismissRequest = { showSelectionMenu.value = false }
				) {
					// Menu items act on the current selection
					RecentScreenMenuContent(
						context,
						showSelectionMenu,
						selectedLogs,
						showSelectionDeleteConfirm
					)(this)
				}
			}
		}
	}
}
