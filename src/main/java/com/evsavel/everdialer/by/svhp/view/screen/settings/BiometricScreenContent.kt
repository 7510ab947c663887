/*
 * Lays out the biometric settings screen as one column: a card showing the current authentication
 * type, and below it the biometrics section. Tapping the card only raises the showTypeSheet flag.
 * The lower section animates in or out depending on whether biometricsType holds any text.
 * Entrance offset and alpha arrive as State and are read during composition, so the whole column
 * slides and fades as they change.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard

@Composable
fun BiometricScreenContent(
    innerPadding: PaddingValues,
    offsetY: State<Dp>,
    alpha: State<Float>,
    typeLabel: String,
    showTypeSheet: MutableState<Boolean>,
    biometricsType: MutableState<String>,
    prefs: PreferenceManager,
    appLockEnabled: MutableState<Boolean>,
    callLockEnabled: MutableState<Boolean>,
    callLockMode: MutableState<String>,
    showContactPicker: MutableState<Boolean>,
    selectedContactCount: Int
) {
    // Order matters: innerPadding is applied first, then offset and alpha affect everything
    // inside, then the 16/8 dp inner padding.
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
            .offset(y = offsetY.value)
            .alpha(alpha.value)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SectionLabel("Authentication Method")
        RivoExpressiveCard {
            // Only sets the flag; opening and closing the type sheet is left to whoever observes
            // showTypeSheet.
            BiometricTypeCard(typeLabel) { showTypeSheet.value = true }
        }
        // Fade and expand run together over 300 ms on entry; exit is shorter at 200 ms.
        AnimatedVisibility(
            visible = biometricsType.value != "",
            enter   = fadeIn(tween(300)) + expandVertically(tween(300)),
            exit    = fadeOut(tween(200)) + shrinkVertically(tween(200))
        ) {
            // The MutableState objects are passed through untouched, so changes made inside the
            // section are seen by every holder of the same state.
            BiometricsSection(prefs, appLockEnabled, callLockEnabled, callLockMode, showContactPicker, selectedContactCount)
        }
    }
}
