/*
 * Draws a vertical-dots icon button that opens a dropdown, whose entries come from
 * FakeCallOverflowItems built with the flag and preferences passed in. Opening and closing both go
 * through the shared showOverflowMenu state: the button sets it true, a dismiss request sets it
 * false, and the dropdown reads it for expanded.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu

class FakeCallOverflowMenu(
    private val showOverflowMenu: MutableState<Boolean>,
    private val fakeCallInContextMenu: Boolean,
    private val prefs: PreferenceManager,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { showOverflowMenu.value = true }) {
                Icon(Icons.Outlined.MoreVert, contentDescription = "More options")
            }

            // Without resetting the flag in onDismissRequest, the menu would stay expanded after a
            // dismiss.
            RivoDropdownMenu(
                expanded = showOverflowMenu.value,
                onDismissRequest = { showOverflowMenu.value = false },
            ) {
                // A fresh FakeCallOverflowItems is built each time this content composes and is
                // invoked with the dropdown content's receiver scope.
                FakeCallOverflowItems(fakeCallInContextMenu, prefs)(this)
            }
        }
    }
}
