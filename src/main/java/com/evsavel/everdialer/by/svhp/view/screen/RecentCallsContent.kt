/*
 * Lists a contact's call log entries as simple tiles inside a column that animates its size, with
 * dividers only between tiles. When the list is longer than what is shown, a remembered click
 * handler navigates to the full call log route built from the contact id and phone number.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.CallLogTileSimple

// Shows at most three recent calls, with a button to the full call log when there are more.
internal class RecentCallsContent(
    private val contactLogs: List<CallLogEntry>,
    private val navController: NavController,
    private val contactId: String?,
    private val phoneNumber: String?,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(Modifier.animateContentSize()) {
            // Five entries give three tiles, while an empty list draws nothing and shows no
            // button.
            val shortLogs = contactLogs.take(3)
            shortLogs.forEachIndexed { index, entry ->
                CallLogTileSimple(entry)
                // With three tiles, only indices 0 and 1 get dividers, so no divider follows the
                // last tile.
                if (index < shortLogs.size - 1) HorizontalDivider(
                    Modifier.padding(horizontal = 16.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )
            }
            // Exactly three entries show no button, since nothing is hidden.
            if (contactLogs.size > 3) {
                val navigateToDetails = remember(navController, contactId, phoneNumber) {
                    {
                        // A null id or number is written as the literal text null in the query.
                        navController.navigate("call_log_detail_screen?contactId=${contactId ?: "null"}&phoneNumber=${phoneNumber ?: "null"}")
                    }
                }
                TextButton(onClick = navigateToDetails, modifier = Modifier.fillMaxWidth()) { Text("View all") }
            }
        }
    }
}
