/*
 * Declares the contacts screen as a destination with no arguments. Its route is just its base
 * route, and invoking it returns the object itself as the Direction. Content renders ContactScreen
 * with both the nav controller and the destinations navigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.view.screen.ContactScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object ContactScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute: String = "contact_screen"
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        ContactScreen(navController, destinationsNavigator)
    }

    operator fun invoke(): Direction = this

    override fun toString(): String = "ContactScreenDestination"
}
