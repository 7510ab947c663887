/*
 * Emits the dial pad's overflow entries into the menu's column scope, adding each one only when it
 * applies. Copy appears when a number is entered, Paste when the clipboard holds usable
 * characters, and Fake Call when fakeCallInContextMenu is set. Each entry's action hides the menu
 * through showOverflowMenuState, and Fake Call also raises showFakeCallSheetState.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.outlined.PhoneCallback
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenuItem

// Overflow menu items: copy, paste, and fake-call shortcut.
internal class DialPadOverflowMenuContent(
    private val clipboard: ClipboardManager,
    private val fakeCallInContextMenu: Boolean,
    private val numberState: MutableState<String>,
    private val showOverflowMenuState: MutableState<Boolean>,
    private val showFakeCallSheetState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        if (dialPadNumber(numberState).isNotEmpty()) {
            RivoDropdownMenuItem(
                "Copy",
                {
                    // The field value is copied as it stands, with no filtering.
                    clipboard.setText(AnnotatedString(dialPadNumber(numberState)))
                    setOverflowMenuVisible(showOverflowMenuState, false)
                },
                null,
                Icons.Default.ContentCopy,
                MaterialTheme.colorScheme.primary,
                false
            )
        }
        // The clipboard is read on each composition and kept to digits and '+', so "+1 (555)
        // 010-2" becomes "+15550102". A null clip or one with no such characters gives an empty
        // string, which hides Paste.
        val clipText =
            clipboard.getText()?.text.orEmpty().filter { it.isDigit() || it == '+' }
        if (clipText.isNotEmpty()) {
            RivoDropdownMenuItem(
                "Paste",
                {
                    // Paste replaces the whole field with the filtered text rather than appending
                    // to it.
                    setDialPadNumber(numberState, clipText)
                    setOverflowMenuVisible(showOverflowMenuState, false)
                },
                null,
                Icons.Default.ContentPaste,
                MaterialTheme.colorScheme.primary,
                false
            )
        }
        if (fakeCallInContextMenu) {
            RivoDropdownMenuItem(
                "Fake Call",
                {
                    // Both flags change in the same click, so the menu closes as the fake-call
                    // sheet is requested.
                    setOverflowMenuVisible(showOverflowMenuState, false)
                    setFakeCallSheetVisible(showFakeCallSheetState, true)
                },
                null,
                Icons.Outlined.PhoneCallback,
                MaterialTheme.colorScheme.primary,
                false
            )
        }
    }
}
