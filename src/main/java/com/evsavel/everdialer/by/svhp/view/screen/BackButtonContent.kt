package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope

// Back button of the contact details top bar.
internal class BackButtonContent(
    private val scope: CoroutineScope,
    private val navigator: DestinationsNavigator,
    private val isClosing: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, `$changed`: Int) {
        sourceInformation(composer, "C166@7673L18,166@7652L92:ContactDetails.kt#p5006q")
        // Skips only when no argument changed (low bits equal 2) and skipping is allowed.
        if ((`$changed` and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1794943747, `$changed`, -1, "com.evsavel.everdialer.by.svhp.view.screen.ContactDetailsScreen.<anonymous>.<anonymous> (ContactDetails.kt:166)")
        }
        composer.startReplaceGroup(-363234242)
        sourceInformation(composer, "CC(remember):ContactDetails.kt#9igjgp")
        // Only scope and navigator are compared; isClosing is captured but never checked, so its
        // state object is expected to stay the same for this call site.
        val invalid = composer.changedInstance(scope) or composer.changed(navigator)
        var onBack = composer.rememberedValue()
        if (invalid || onBack === Composer.Empty) {
            // The remembered lambda keeps the same identity between recompositions, so IconButton
            // is not recomposed just because of the click handler.
            onBack = {
                `ContactDetailsScreen$navigateBack`(scope, isClosing, navigator)
            }
            composer.updateRememberedValue(onBack)
        }
        composer.endReplaceGroup()
        // The icon content is a shared singleton lambda; the flag value includes the bit for that
        // static content.
        IconButton(onBack as () -> Unit, null, false, null, null, null, ComposableSingletons.lambda_2, composer, 1572864, 62)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
