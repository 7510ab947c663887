/*
 * Wraps the visual effects settings section in an animated section with an 80 ms delay, as one
 * item of a lazy list. It adds no state and passes all four constructor values straight to
 * InterfaceScreenVisualEffectsContent.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoAnimatedSection
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

class InterfaceScreenVisualEffectsItem(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val liquidGlassState: MutableState<Boolean>,
    private val blurEffectsState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        RivoAnimatedSection(delayMillis = 80L) {
            // The content object is rebuilt on each recomposition but gets the same state holders.
            InterfaceScreenVisualEffectsContent(prefs, navigator, liquidGlassState, blurEffectsState)()
        }
    }
}
