/*
 * Registers the biometric screen as a destination that takes no arguments, with the fixed route
 * "biometric_screen". Its Content draws BiometricScreen and passes it the scope's
 * destinationsNavigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.settings.BiometricScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object BiometricScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "biometric_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
BiometricScreen(destinationsNavigator)
    }
    /**
     * Returns this object as a Direction, so callers can navigate with
     * BiometricScreenDestination().
     */
    operator fun invoke(): Direction {
        return this
    }

    override fun toString(): String = "BiometricScreenDestination"
}
