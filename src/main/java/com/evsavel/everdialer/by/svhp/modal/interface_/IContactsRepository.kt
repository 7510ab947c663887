package com.evsavel.everdialer.by.svhp.modal.interface_

import com.evsavel.everdialer.by.svhp.modal.data.Contact

interface IContactsRepository {
    suspend fun getAllContacts(): List<Contact>
    suspend fun getContactByNumber(number: String): Contact?
    suspend fun getContactDetails(contactId: String): Contact?
    suspend fun setFavorite(contactId: String, favorite: Boolean)
    suspend fun deleteContact(contactId: String)
    /**
     * Replaces, not merges, the name and all numbers, e-mails and addresses; returns false when
     * there is no raw contact.
     */
    suspend fun updateContact(
        contactId: String, name: String, phoneNumbers: List<String>, emails: List<String>, addresses: List<String>,
    ): Boolean
}
