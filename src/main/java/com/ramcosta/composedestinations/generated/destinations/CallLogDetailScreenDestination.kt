/*
 * Describes the navigation target for CallLogDetailScreen: its route template, its two optional
 * string arguments, and how to turn those arguments into a route and back. invoke builds a
 * Direction by filling in the query parameters. When the screen is shown, argsFrom rebuilds the
 * arguments from a Bundle or SavedStateHandle, and Content passes them to the screen along with
 * the navigator.
 */
package com.ramcosta.composedestinations.generated.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.evsavel.everdialer.by.svhp.view.screen.CallLogDetailScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

data class CallLogDetailScreenDestinationNavArgs(val contactId: String? = null, val phoneNumber: String? = null)

object CallLogDetailScreenDestination : BaseRoute(), TypedDestinationSpec<CallLogDetailScreenDestinationNavArgs> {
    /**
     * Lets a typed args object be used wherever the two-argument form is accepted.
     */
    override fun invoke(navArgs: CallLogDetailScreenDestinationNavArgs): Direction = with(navArgs) { invoke(contactId, phoneNumber) }

    /**
     * Both values go into query parameters, so either may be null; DestinationsStringNavType
     * encodes each value, null included.
     */
    operator fun invoke(contactId: String? = null, phoneNumber: String? = null): Direction = Direction(
        route = baseRoute +
            "?contactId=${DestinationsStringNavType.serializeValue("contactId", contactId)}" +
            "&phoneNumber=${DestinationsStringNavType.serializeValue("phoneNumber", phoneNumber)}"
    )

    override val baseRoute: String = "call_log_detail_screen"
    /**
     * The placeholders here must use the same names as the arguments list and the keys read in
     * argsFrom.
     */
    override val route: String = "$baseRoute?contactId={contactId}&phoneNumber={phoneNumber}"

    /**
     * Both arguments are nullable with a null default, so a route without either parameter still
     * matches.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("contactId") { type = DestinationsStringNavType; nullable = true; defaultValue = null },
        navArgument("phoneNumber") { type = DestinationsStringNavType; nullable = true; defaultValue = null },
    )

    @Composable
    override fun DestinationScope<CallLogDetailScreenDestinationNavArgs>.Content() {
        // Destructuring follows the data class order: contactId first, then phoneNumber.
        val (contactId, phoneNumber) = navArgs
        CallLogDetailScreen(contactId, phoneNumber, destinationsNavigator)
    }

    override fun argsFrom(bundle: Bundle?): CallLogDetailScreenDestinationNavArgs = CallLogDetailScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.safeGet(bundle, "contactId"),
        phoneNumber = DestinationsStringNavType.safeGet(bundle, "phoneNumber"),
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): CallLogDetailScreenDestinationNavArgs = CallLogDetailScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.get(savedStateHandle, "contactId"),
        phoneNumber = DestinationsStringNavType.get(savedStateHandle, "phoneNumber"),
    )

    override fun toString(): String = "CallLogDetailScreenDestination"
}
