/*
 * Renders a pill-shaped flat button labelled with selectedContactCount. On click, it gathers the
 * phone numbers of the contacts that isContactSelected accepts, normalizes them and passes the
 * resulting set to onDone.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact

@Composable
internal fun AnimatedVisibilityScope.ContactPickerDoneButton(
  contacts: List<Contact>,
  onDone: (Set<String>) -> Unit,
  selectedNumbers: MutableState<Set<String>>,
  selectedContactCount: Int,
) {
  // The click lambda is remembered per contacts and onDone, so a new list or a new callback
  // rebuilds it.
  Button(
    onClick = remember(contacts, onDone) {
      {
        // Hands back the last 10 digits of every number of the selected contacts
        onDone(
          contacts.filter {
              contact ->
            isContactSelected(selectedNumbers, contact)
          }.flatMap {
              contact ->
            contact.phoneNumbers
          }.map {
              // Non-digits are stripped, then at most the last 10 digits are kept, so "+1 (555)
              // 123-4567" gives "5551234567". A number with no digits becomes empty and is
              // dropped, and the set merges duplicates.
              phone ->
            phone.filter(Char::isDigit).takeLast(10)
          }.filter(String::isNotEmpty).toSet(),
        )
      }
    },
    modifier = Modifier.height(52.dp),
    shape = RoundedCornerShape(50),
    elevation = ButtonDefaults.buttonElevation(
      defaultElevation = 0.dp,
      pressedElevation = 0.dp,
      hoveredElevation = 0.dp,
    ),
    content = {
      DoneButtonLabel(
        selectedContactCount = selectedContactCount,
      )
    },
  )
}
