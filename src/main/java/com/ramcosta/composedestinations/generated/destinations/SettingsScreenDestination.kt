/*
 * Registers the settings screen as a destination with no arguments, routed at its base route
 * settings_screen. invoke returns the object itself as the Direction. Content renders
 * SettingsScreen and gives it the destinations navigator alone, with no nav controller.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.settings.SettingsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object SettingsScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "settings_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        SettingsScreen(destinationsNavigator)
    }

    operator fun invoke(): Direction = this

    override fun toString(): String = "SettingsScreenDestination"
}
