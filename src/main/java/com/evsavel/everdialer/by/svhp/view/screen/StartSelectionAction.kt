package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Enters selection mode with this tile as the only selected item.
 */
private class StartSelectionAction(
    private val contact: Contact,
    private val selectionMode: MutableState<Boolean>,
    private val selectedFavorites: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Any earlier selection is replaced, so long-pressing a tile always starts with only that
        // tile selected.
        selectionMode.value = true
        selectedFavorites.value = setOf(contact.id)
    }
}
