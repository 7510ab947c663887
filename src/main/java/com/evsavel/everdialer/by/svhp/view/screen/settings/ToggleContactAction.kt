/*
 * A function object used as a click handler that toggles one contact's membership in the
 * selected-number set through toggleContact.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Click handler: toggles the contact's selection. */
internal class ToggleContactAction(
    private val contact: Contact,
    private val selectedNumbers: MutableState<Set<String>>,
) : () -> Unit {

    override fun invoke() {
        toggleContact(selectedNumbers, contact)
    }
}
