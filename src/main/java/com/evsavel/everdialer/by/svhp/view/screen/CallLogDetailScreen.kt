package com.evsavel.everdialer.by.svhp.view.screen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.view.components.CallLogTileSimple
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel

/** Every call of one contact (by id and numbers) or of one number, grouped by day. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallLogDetailScreen(contactId: String? = null, phoneNumber: String? = null, navigator: DestinationsNavigator) {
    // The caller writes the text "null" for a missing value.
    val id = contactId?.takeUnless { it == "null" }
    val number = phoneNumber?.takeUnless { it == "null" }
    val activity = LocalActivity.current as ComponentActivity
    val contacts by koinViewModel<ContactsViewModel>(viewModelStoreOwner = activity).allContacts.collectAsState()
    val allLogs by koinViewModel<CallLogViewModel>(viewModelStoreOwner = activity).allLogs.collectAsState()
    val contact = contacts.firstOrNull { it.id == id }
    val numbers = contact?.phoneNumbers ?: listOfNotNull(number)
    val groups = remember(allLogs, id, numbers) { contactLogsOf(allLogs, id, numbers).groupBy { dayHeader(it.date) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(contact?.name ?: number ?: "Unknown") },
                navigationIcon = { IconButton({ navigator.navigateUp() }, content = ContactDetailsLambdas.backIcon) }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
            if (groups.isEmpty()) item {
                Text("No calls", Modifier.fillMaxWidth().padding(32.dp), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            groups.forEach { (header, entries) ->
                item { CallLogHeaderRow(header) }
                item {
                    Surface(
                        Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
                        shape = RoundedCornerShape(24.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLow
                    ) {
                        Column {
                            entries.forEachIndexed { i, e ->
                                if (i > 0) HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                                CallLogTileSimple(e)
                            }
                        }
                    }
                }
            }
        }
    }
}
