/*
 * Registers the about-app screen as a destination that takes no arguments, with the fixed route
 * "about_app_screen". Its Content draws AboutAppScreen and passes it the scope's
 * destinationsNavigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.settings.AboutAppScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object AboutAppScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "about_app_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
AboutAppScreen(destinationsNavigator)
    }
    /**
     * Returns this object as a Direction, so callers can navigate with
     * AboutAppScreenDestination().
     */
    operator fun invoke(): Direction {
        return this
    }

    override fun toString(): String = "AboutAppScreenDestination"
}
