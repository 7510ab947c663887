package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoAnimatedSection
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

class InterfaceScreenAnimatedContent(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val liquidGlassState: MutableState<Boolean?>,
    private val blurEffectsState: MutableState<Boolean?>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        composer: Composer,
        i: Int
    ) {
        // Here the changed mask is tested with 17 and 16 because the extra LazyItemScope parameter
        // moves the check bits; the body is skipped only when nothing changed and skipping is
        // allowed.
        if ((i and 17 != 16 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1773516745, i, -1,
                    "com.evsavel.everdialer.by.svhp.view.screen.settings.InterfaceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InterfaceScreen.kt:499)"
                )
            }

            // This section has an 80 ms delay before it animates in.
            RivoAnimatedSection(
                delayMillis = 80L,
                modifier = null,
                content = rememberComposableLambda(
                    378563666, true,
                    InterfaceScreenVisualEffectsContent(
                        prefs,
                        navigator,
                        liquidGlassState,
                        blurEffectsState
                    )
                )
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
