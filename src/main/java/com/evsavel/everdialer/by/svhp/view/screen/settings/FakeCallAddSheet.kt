package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry
import org.koin.androidx.compose.koinViewModel
import java.util.Calendar
import java.util.UUID

enum class AddMode { Contact, Number }

private val weekDays = listOf(
    Calendar.MONDAY to "Mon", Calendar.TUESDAY to "Tue", Calendar.WEDNESDAY to "Wed", Calendar.THURSDAY to "Thu",
    Calendar.FRIDAY to "Fri", Calendar.SATURDAY to "Sat", Calendar.SUNDAY to "Sun",
)
private val ringInChoices = listOf(10L to "10 s", 30L to "30 s", 60L to "1 min", 300L to "5 min", 900L to "15 min")

/**
 * Builds a new entry and hands it on with its time: for a one-shot entry (no repeat days) the
 * seconds until it rings, for a repeating one the time of day in seconds after local midnight.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FakeCallAddSheet(
    mode: AddMode,
    onDismiss: () -> Unit,
    onConfirm: (FakeCallEntry, Long) -> Unit,
    highlightNumber: String = "",
    highlightName: String = "",
) {
    var number by remember { mutableStateOf(highlightNumber) }
    var name by remember { mutableStateOf(highlightName) }
    var days by remember { mutableStateOf(emptySet<Int>()) }
    var ringIn by remember { mutableLongStateOf(ringInChoices.first().first) }
    val timeState = rememberTimePickerState(is24Hour = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("New fake call", style = MaterialTheme.typography.titleLarge)
            if (mode == AddMode.Contact) {
                var query by remember { mutableStateOf("") }
                val vm = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
                val contacts by vm.allContacts.collectAsState()
                val rows = contacts.filter { it.name.contains(query, true) || it.phoneNumbers.any { n -> n.contains(query) } }
                    .flatMap { c -> c.phoneNumbers.map { c.name to it } }
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Search contacts") }, singleLine = true)
                LazyColumn(Modifier.heightIn(max = 260.dp)) {
                    items(rows) { (n, p) ->
                        ListItem(
                            headlineContent = { Text(n) },
                            supportingContent = { Text(p) },
                            trailingContent = { RadioButton(selected = p == number, onClick = null) },
                            modifier = Modifier.clickable { number = p; name = n },
                        )
                    }
                }
            } else {
                OutlinedTextField(
                    number, { number = it }, Modifier.fillMaxWidth(), label = { Text("Number") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
            }

            // No repeat day selected means a one-shot call that rings after the chosen delay.
            Text("Repeat", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                weekDays.forEach { (d, label) ->
                    FilterChip(
                        selected = d in days,
                        onClick = { days = if (d in days) days - d else days + d },
                        label = { Text(label) },
                    )
                }
            }
            if (days.isEmpty()) {
                Text("Ring in", style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ringInChoices.forEach { (s, label) ->
                        FilterChip(selected = ringIn == s, onClick = { ringIn = s }, label = { Text(label) })
                    }
                }
            } else {
                Text("Time", style = MaterialTheme.typography.titleSmall)
                TimeInput(timeState)
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                Button(
                    enabled = number.isNotBlank(),
                    onClick = {
                        val entry = FakeCallEntry(
                            id = UUID.randomUUID().toString(),
                            displayName = name.ifBlank { number },
                            phoneNumber = number.trim(),
                            days = days,
                            enabled = true,
                        )
                        onConfirm(entry, if (days.isEmpty()) ringIn else timeState.hour * 3600L + timeState.minute * 60L)
                    },
                ) { Text("Add") }
            }
        }
    }
}
