/*
 * Draws the visual effects settings section: a header in the theme's primary colour, then either
 * one explanatory card or two cards, one for liquid glass and one for blur. The class keeps no
 * state of its own. It passes the preference manager, the navigator and the caller-owned
 * MutableState flags on to the nested content objects.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.os.Build

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Both MutableState holders belong to the caller and are only passed through here, so their values
 * outlive the short-lived instances of this class.
 */
class InterfaceScreenVisualEffectsContent(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val liquidGlassState: MutableState<Boolean>,
    private val blurEffectsState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column {
            Text(
                "Visual Effects",
                Modifier.padding(start = 12.dp, bottom = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            // Below API 31 only a single fallback card is shown
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // On this branch neither content object is built, so prefs, navigator and both
                // state holders go unused.
                RivoExpressiveCard {
                    Text(
                        "Liquid glass and blur effects need Android 12 or newer.",
                        Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // A new content object is built on each recomposition and called with the card's
                // receiver scope, so it draws inside that card.
                RivoExpressiveCard { LiquidGlassElementsContent(prefs, navigator, liquidGlassState)(this) }
                Spacer(Modifier.height(12.dp))
                RivoExpressiveCard { BlurEffectsContent(prefs, navigator, blurEffectsState)(this) }
            }
        }
    }
}
