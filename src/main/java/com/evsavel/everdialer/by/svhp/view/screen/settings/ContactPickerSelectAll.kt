/*
 * Selects every phone number of every given contact at once, in a normalized form.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.modal.data.Contact

fun selectAll(contacts: List<Contact>, selectedNumbers: MutableState<Set<String>>) {
    // Each number keeps only its digits, then its last ten. For example, "+1 (555) 123-4567"
    // becomes 5551234567. Numbers without digits are dropped, and the set removes duplicates.
    selectedNumbers.value = contacts.flatMap { c -> c.phoneNumbers.map { it.filter(Char::isDigit).takeLast(10) } }.filter(String::isNotEmpty).toSet()
}
