/*
 * Defines the contact-edit screen as a navigation destination that needs one mandatory string
 * argument, contactId. Callers invoke the object with an id to get a Direction whose route carries
 * the serialized id as a path segment. The host matches that route against the pattern and reads
 * the value back through the arguments list. Content takes the parsed args and renders
 * ContactEditScreen with the destinations navigator, and the argsFrom overloads rebuild the args
 * from a Bundle or a SavedStateHandle.
 */
package com.ramcosta.composedestinations.generated.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.evsavel.everdialer.by.svhp.view.screen.ContactEditScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

data class ContactEditScreenDestinationNavArgs(val contactId: String)

object ContactEditScreenDestination : BaseRoute(), TypedDestinationSpec<ContactEditScreenDestinationNavArgs> {
    override fun invoke(navArgs: ContactEditScreenDestinationNavArgs): Direction = with(navArgs) { invoke(contactId) }

    /**
     * The id is serialized before it is appended after a slash, so the result has the form
     * contact_edit_screen/<serialized id>.
     */
    operator fun invoke(contactId: String): Direction = Direction(
        route = baseRoute +
            "/${DestinationsStringNavType.serializeValue("contactId", contactId)}"
    )

    override val baseRoute: String = "contact_edit_screen"
    /**
     * The {contactId} placeholder, the navArgument name and the keys used in both argsFrom
     * overloads must all be the same string, or the value is never found.
     */
    override val route: String = "$baseRoute/{contactId}"

    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("contactId") { type = DestinationsStringNavType },
    )

    @Composable
    override fun DestinationScope<ContactEditScreenDestinationNavArgs>.Content() {
        val contactId = navArgs.contactId
        ContactEditScreen(contactId, destinationsNavigator)
    }

    /**
     * contactId is non-null, so an absent value throws here instead of falling back to a default;
     * the SavedStateHandle overload below follows the same rule.
     */
    override fun argsFrom(bundle: Bundle?): ContactEditScreenDestinationNavArgs = ContactEditScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.safeGet(bundle, "contactId") ?: throw RuntimeException("'contactId' argument is mandatory, but was not present!")
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): ContactEditScreenDestinationNavArgs = ContactEditScreenDestinationNavArgs(
        contactId = DestinationsStringNavType.get(savedStateHandle, "contactId") ?: throw RuntimeException("'contactId' argument is mandatory, but was not present!")
    )

    override fun toString(): String = "ContactEditScreenDestination"
}
