/*
 * Navigation target for ContactDetailsScreen, where contactId is required and phoneNumber is
 * optional. invoke puts contactId in the path and phoneNumber in the query. argsFrom reads both
 * back and throws if contactId is absent, and Content hands both values, together with the
 * navigator and nav controller, to the screen.
 */
package com.ramcosta.composedestinations.generated.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.evsavel.everdialer.by.svhp.view.screen.ContactDetailsScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

data class ContactDetailsScreenDestinationNavArgs(val contactId: String, val phoneNumber: String? = null)

object ContactDetailsScreenDestination : BaseRoute(), TypedDestinationSpec<ContactDetailsScreenDestinationNavArgs> {
    override fun invoke(navArgs: ContactDetailsScreenDestinationNavArgs): Direction = with(navArgs) { invoke(contactId, phoneNumber) }

    /**
     * The route takes the shape contact_details_screen/<id>?phoneNumber=<value>. Because the id is
     * a path segment, a route without it does not match this destination.
     */
    operator fun invoke(contactId: String, phoneNumber: String? = null): Direction = Direction(
        route = baseRoute +
            "/${DestinationsStringNavType.serializeValue("contactId", contactId)}" +
            "?phoneNumber=${DestinationsStringNavType.serializeValue("phoneNumber", phoneNumber)}"
    )

    override val baseRoute: String = "contact_details_screen"
    override val route: String = "$baseRoute/{contactId}?phoneNumber={phoneNumber}"

    /**
     * contactId has no nullable flag and no default, so every navigation must supply it.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("contactId") { type = DestinationsStringNavType },
        navArgument("phoneNumber") { type = DestinationsStringNavType; nullable = true; defaultValue = null },
    )

    @Composable
    override fun DestinationScope<ContactDetailsScreenDestinationNavArgs>.Content() {
        val (contactId, phoneNumber) = navArgs
        ContactDetailsScreen(contactId, phoneNumber, destinationsNavigator, navController)
    }

    /**
     * A missing contactId throws RuntimeException instead of giving null, because the args type
     * does not allow null for it.
     */
    override fun argsFrom(bundle: Bundle?): ContactDetailsScreenDestinationNavArgs = ContactDetailsScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.safeGet(bundle, "contactId") ?: throw RuntimeException("'contactId' argument is mandatory, but was not present!"),
        phoneNumber = DestinationsStringNavType.safeGet(bundle, "phoneNumber"),
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): ContactDetailsScreenDestinationNavArgs = ContactDetailsScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.get(savedStateHandle, "contactId") ?: throw RuntimeException("'contactId' argument is mandatory, but was not present!"),
        phoneNumber = DestinationsStringNavType.get(savedStateHandle, "phoneNumber"),
    )

    override fun toString(): String = "ContactDetailsScreenDestination"
}
