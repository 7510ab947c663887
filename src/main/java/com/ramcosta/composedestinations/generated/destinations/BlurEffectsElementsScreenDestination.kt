/*
 * Registers the blur-effects-elements screen as a destination that takes no arguments, with the
 * fixed route "blur_effects_elements_screen". Its Content draws BlurEffectsElementsScreen and
 * passes it the scope's destinationsNavigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.settings.BlurEffectsElementsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object BlurEffectsElementsScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "blur_effects_elements_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
BlurEffectsElementsScreen(destinationsNavigator)
    }
    /**
     * Returns this object as a Direction, so callers can navigate with
     * BlurEffectsElementsScreenDestination().
     */
    operator fun invoke(): Direction {
        return this
    }

    override fun toString(): String = "BlurEffectsElementsScreenDestination"
}
