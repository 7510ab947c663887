package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Checked-change handler: ignores the new checked value and toggles the contact's selection. */
internal class ToggleContactChange(
    private val contact: Contact,
    private val selectedNumbers: MutableState<Set<String>>,
) : (Boolean) -> Unit {

    /**
     * The checked value is ignored, so the result is always the opposite of the current selection,
     * even if it differs from what the control reports.
     */
    override fun invoke(_checked: Boolean) {
        toggleContact(selectedNumbers, contact)
    }
}
