package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.os.Build

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

class InterfaceScreenVisualEffectsContent(
    private val prefs: PreferenceManager,
    private val navigator: DestinationsNavigator,
    private val liquidGlassState: MutableState<Boolean?>,
    private val blurEffectsState: MutableState<Boolean?>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        i: Int
    ) {
        // Bits 0-1 of the changed mask equal 2 only when no parameter changed, so the body is
        // re-run unless nothing changed and the composer allows skipping.
        if ((i and 3 != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                // The trace key matches the key InterfaceScreenAnimatedContent passes to
                // rememberComposableLambda for this lambda.
                traceEventStart(
                    378563666, i,
                    -1, "com.evsavel.everdialer.by.svhp.view.screen.settings.InterfaceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InterfaceScreen.kt:500)"
                )
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier
                        .padding(
                            start = 12.dp, top = 0.dp, end = 0.dp,
                            bottom = 8.dp
                        ),
                    text = "Visual Effects",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
                // Below API 31 only a single fallback card is shown
                if (Build.VERSION.SDK_INT < 31) {
                    RivoExpressiveCard(
                        content = `ComposableSingletons$InterfaceScreenKt`.INSTANCE.`getLambda_16$app_release`()
                    )
                } else {
                    // On API 31 and later, two cards are shown, one bound to liquidGlassState and
                    // one to blurEffectsState, so each toggle only recomposes its own card.
                    RivoExpressiveCard(
                        content = rememberComposableLambda(
                            -435397642, true,
                            InterfaceScreenCardOneContent(prefs, navigator, liquidGlassState)
                        )
                    )
                    // The 12dp gap between the two cards exists only on this branch, since the
                    // fallback has a single card.
                    Spacer(modifier = Modifier.height(12.dp))
                    RivoExpressiveCard(
                        content = rememberComposableLambda(
                            712798253, true,
                            InterfaceScreenCardTwoContent(prefs, navigator, blurEffectsState)
                        )
                    )
                }
            }
            // traceEventEnd runs only when a trace is in progress, which pairs it with the
            // traceEventStart above.
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        // Nothing changed and skipping is allowed, so the previous output of this group is kept as
        // is.
        composer.skipToGroupEnd()
    }
}
