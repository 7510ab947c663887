/*
 * Keeps the contact list in a flow, loaded from IContactsRepository when the view model is
 * created. Favourite and delete change the in-memory list first, so the UI updates at once, then
 * write to the repository in viewModelScope. Loading details and saving edits are suspend calls
 * passed straight to the repository.
 */
package com.evsavel.everdialer.by.svhp.controller

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** All contacts, shared per activity; favourite and delete change the list at once, then the provider. */
class ContactsViewModel(
    application: Application,
    private val contactsRepo: IContactsRepository,
    private val callLogRepo: ICallLogRepository,
) : AndroidViewModel(application) {
    private val contacts = MutableStateFlow<List<Contact>>(emptyList())
    val allContacts: StateFlow<List<Contact>> = contacts.asStateFlow()

    init { refresh() }

    private fun refresh() { viewModelScope.launch { contacts.value = contactsRepo.getAllContacts() } }

    fun toggleFavorite(contact: Contact) {
        // The new flag is taken from the contact passed in, not from the stored copy, and the same
        // value is written to the repository below.
        contacts.update { list -> list.map { if (it.id == contact.id) it.copy(isFavorite = !contact.isFavorite) else it } }
        viewModelScope.launch { contactsRepo.setFavorite(contact.id, !contact.isFavorite) }
    }

    fun deleteContact(id: String) {
        contacts.update { list -> list.filterNot { it.id == id } }
        viewModelScope.launch { contactsRepo.deleteContact(id) }
    }

    suspend fun getContactDetails(contactId: String): Contact? = contactsRepo.getContactDetails(contactId)

    suspend fun updateContact(
        contactId: String, name: String, phoneNumbers: List<String>, emails: List<String>, addresses: List<String>,
    ): Boolean = contactsRepo.updateContact(contactId, name, phoneNumbers, emails, addresses).also { if (it) refresh() }
}
