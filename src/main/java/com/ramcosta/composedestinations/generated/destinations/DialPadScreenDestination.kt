/*
 * Describes the dial-pad destination, which takes one optional phone number as a query parameter.
 * Invoking the object with a number, or with none, builds a Direction of the form
 * dial_pad_screen?phoneNumber=<serialized value>. The route pattern and the arguments list let the
 * host parse that value back. Content passes the number to DialPadScreen, and both argsFrom
 * overloads return null when it is absent instead of throwing.
 */
package com.ramcosta.composedestinations.generated.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.evsavel.everdialer.by.svhp.view.screen.DialPadScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

data class DialPadScreenDestinationNavArgs(val phoneNumber: String? = null)

object DialPadScreenDestination : BaseRoute(), TypedDestinationSpec<DialPadScreenDestinationNavArgs> {
    override fun invoke(navArgs: DialPadScreenDestinationNavArgs): Direction = with(navArgs) { invoke(phoneNumber) }

    operator fun invoke(phoneNumber: String? = null): Direction = Direction(
        route = baseRoute +
            "?phoneNumber=${DestinationsStringNavType.serializeValue("phoneNumber", phoneNumber)}"
    )

    override val baseRoute: String = "dial_pad_screen"
    override val route: String = "$baseRoute?phoneNumber={phoneNumber}"

    /**
     * Marking the argument nullable with a null default makes the query parameter optional, so the
     * route still matches when no number is given.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("phoneNumber") { type = DestinationsStringNavType; nullable = true; defaultValue = null },
    )

    @Composable
    override fun DestinationScope<DialPadScreenDestinationNavArgs>.Content() {
        val phoneNumber = navArgs.phoneNumber
        DialPadScreen(destinationsNavigator, phoneNumber)
    }

    /**
     * Unlike a mandatory argument, a missing key here simply yields null, which matches the data
     * class default.
     */
    override fun argsFrom(bundle: Bundle?): DialPadScreenDestinationNavArgs = DialPadScreenDestinationNavArgs(
        phoneNumber = DestinationsStringNavType.safeGet(bundle, "phoneNumber"),
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): DialPadScreenDestinationNavArgs = DialPadScreenDestinationNavArgs(
        phoneNumber = DestinationsStringNavType.get(savedStateHandle, "phoneNumber"),
    )

    override fun toString(): String = "DialPadScreenDestination"
}
