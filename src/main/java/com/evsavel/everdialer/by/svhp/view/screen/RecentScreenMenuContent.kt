package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Dropdown menu shown while call logs are selected: delete, share and clear the selection.
 */
class RecentScreenMenuContent(
    private val context: Context,
    private val showSelectionMenu: MutableState<Boolean>,
    private val selectedLogs: MutableState<Set<String>>,
    private val showSelectionDeleteConfirm: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Delete: closes the menu and asks for confirmation if anything is selected
        DropdownMenuItem(
            text = { Text("Delete") },
            onClick = remember {
                {
                    // The menu closes on every tap. With nothing selected, Delete only dismisses
                    // the menu and never opens the confirmation.
                    showSelectionMenu.value = false
                    if (selectedLogs.value.isNotEmpty()) {
                        // The logs are not deleted here. Deletion waits on the confirmation that
                        // CallLogFullContent shows when this flag is set.
                        showSelectionDeleteConfirm.value = true
                    }
                }
            },
            leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
        )

        // Share the selected call logs
        DropdownMenuItem(
            text = { Text("Share") },
            onClick = remember(context) {
                { shareCallLogs(context, showSelectionMenu, selectedLogs) }
            },
            leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) }
        )

        // Clear the selection
        DropdownMenuItem(
            text = { Text("Clear selection") },
            onClick = remember {
                {
                    showSelectionMenu.value = false
                    // Only the selected set is emptied. selectionMode is not touched here, so
                    // leaving selection mode is handled elsewhere.
                    selectedLogs.value = emptySet()
                }
            },
            leadingIcon = { Icon(Icons.Default.Clear, contentDescription = null) }
        )
    }

    /**
     * Closes the menu and shares the selected logs as plain text, one per line,
     * each reduced to its part before the first "|".
     */
    private fun shareCallLogs(
        context: Context,
        showSelectionMenu: MutableState<Boolean>,
        selectedLogs: MutableState<Set<String>>
    ) {
        // The menu is closed before the chooser opens, so it is already gone when the user comes
        // back.
        showSelectionMenu.value = false
        // Each log string is cut at its first "|", so "5551234|x|y" is shared as "5551234". split
        // always returns at least one element, so a string with no "|" is shared whole. An empty
        // selection shares empty text.
        val shareText = selectedLogs.value.joinToString("\n") { it.split("|").firstOrNull() ?: it }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // The share goes through a chooser, so the user picks the target app on every share.
        context.startActivity(Intent.createChooser(shareIntent, "Share call logs"))
    }
}
