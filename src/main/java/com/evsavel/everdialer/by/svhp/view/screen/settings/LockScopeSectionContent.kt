/*
 * Lays out the lock scope section: a label, a segmented row for picking the lock mode, a card
 * describing the current mode and a contact picker button. All of them read the shared
 * callLockMode state. When it changes, the description card animates to the new mode, and the
 * picker button fades and expands in, or fades and collapses out, depending on whether the mode is
 * "all".
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

@Composable
internal fun AnimatedVisibilityScope.LockScopeSectionContent(
    prefs: PreferenceManager,
    callLockMode: MutableState<String>,
    showContactPicker: MutableState<Boolean>,
    selectedContactCount: Int
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SectionLabel("Lock Scope")
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            LockModeSegmentedButtons(prefs, callLockMode, showContactPicker)
        }
        // AnimatedContent is keyed on the mode string, so each mode change animates from the old
        // card to the new one. The lambda's mode parameter is used, not callLockMode.value, so the
        // outgoing card keeps showing its own mode while it animates away.
        AnimatedContent(
            targetState = callLockMode.value,
            label = "lockModeDesc"
        ) { mode ->
            LockModeContent(mode, selectedContactCount)
        }
        // The contact picker is only offered when the lock does not cover all calls
        AnimatedVisibility(
            visible = callLockMode.value != "all",
            enter = fadeIn(animationSpec = tween(200)) + expandVertically(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(150)) + shrinkVertically(animationSpec = tween(150))
        ) {
            ContactPickerButton(showContactPicker, selectedContactCount)
        }
    }
}
