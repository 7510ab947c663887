package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Adds the contact's id to [selectedFavorites] if absent, otherwise removes
 * it — the multi-select toggle.
 */
private class ToggleSelectionAction(
    private val contact: Contact,
    private val selectedFavorites: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // A new Set is assigned each time instead of mutating, so the MutableState sees a changed
        // value.
        selectedFavorites.value = if (contact.id in selectedFavorites.value)
            selectedFavorites.value - contact.id
        else selectedFavorites.value + contact.id
    }
}
