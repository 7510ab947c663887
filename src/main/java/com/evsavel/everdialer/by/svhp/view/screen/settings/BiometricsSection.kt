/*
 * Stacks the biometric toggle card and, beneath it, the call lock scope options in a column spaced
 * 16 dp apart. The scope part is visible only while callLockEnabled is true.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard

@Composable
fun BiometricsSection(
    prefs: PreferenceManager,
    appLockEnabled: MutableState<Boolean>,
    callLockEnabled: MutableState<Boolean>,
    callLockMode: MutableState<String>,
    showContactPicker: MutableState<Boolean>,
    selectedContactCount: Int
) = Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
    SectionLabel("Biometrics")
    // The card receives the same callLockEnabled state that the visibility check below reads, so
    // toggling it there shows or hides the scope section.
    RivoExpressiveCard { BiometricSettingsCard(prefs, appLockEnabled, callLockEnabled) }
    // Enters over 250 ms, leaves over 200 ms.
    AnimatedVisibility(
        visible = callLockEnabled.value,
        enter   = fadeIn(tween(250)) + expandVertically(tween(250)),
        exit    = fadeOut(tween(200)) + shrinkVertically(tween(200))
    ) {
        // selectedContactCount is a plain Int, so the shown count changes only when the caller
        // recomposes with a new value.
        LockScopeSectionContent(prefs, callLockMode, showContactPicker, selectedContactCount)
    }
}
