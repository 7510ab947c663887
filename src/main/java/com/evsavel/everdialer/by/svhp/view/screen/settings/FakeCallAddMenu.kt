/*
 * Shows two stacked, right-aligned mini FAB entries for adding an entry either from a contact or
 * by typing a number. The three MutableState holders are passed in by the caller and shared with
 * it. Each click writes all three: it collapses the FAB menu, records which add mode was picked
 * and raises the flag that shows the add sheet.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dialpad
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

class FakeCallAddMenu(
    private val fabExpanded: MutableState<Boolean>,
    private val addMode: MutableState<AddMode?>,
    private val showAddSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Items sit 8dp apart and hug the column's end edge.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.End,
        ) {
            FabMiniItem(
                label   = "Choose Contact",
                icon    = Icons.Outlined.Person,
                onClick = { fabExpanded.value = false; addMode.value = AddMode.Contact; showAddSheet.value = true },
            )
            FabMiniItem(
                label   = "Enter Number",
                icon    = Icons.Outlined.Dialpad,
                onClick = { fabExpanded.value = false; addMode.value = AddMode.Number; showAddSheet.value = true },
            )
        }
    }
}
