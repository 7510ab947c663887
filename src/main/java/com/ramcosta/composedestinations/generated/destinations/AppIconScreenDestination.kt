/*
 * Registers the app-icon screen as a destination that takes no arguments, with the fixed route
 * "app_icon_screen". Its Content draws AppIconScreen and passes it the scope's
 * destinationsNavigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.settings.AppIconScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object AppIconScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "app_icon_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
AppIconScreen(destinationsNavigator)
    }
    /**
     * Returns this object as a Direction, so callers can navigate with AppIconScreenDestination().
     */
    operator fun invoke(): Direction {
        return this
    }

    override fun toString(): String = "AppIconScreenDestination"
}
