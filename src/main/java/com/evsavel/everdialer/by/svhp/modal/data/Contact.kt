package com.evsavel.everdialer.by.svhp.modal.data

/** One device contact; `id` is ContactsContract.Contacts._ID as text. Contacts without numbers are listed too. */
data class Contact(
    val id: String,
    val name: String,
    val phoneNumbers: List<String> = emptyList(),
    val photoUri: String? = null,
    val isFavorite: Boolean = false,
    val emails: List<String> = emptyList(),
    val addresses: List<String> = emptyList(),
)
