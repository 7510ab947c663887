/*
 * Wraps the contact's recent calls in a titled expressive card for one lazy list item, passing the
 * log entries, navigation controller and identifiers straight through to the recent calls content.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard

// The "Recent Activity" card of the contact details list.
internal class RecentActivityItem(
    private val contactLogs: List<CallLogEntry>,
    private val navController: NavController,
    private val contactId: String?,
    private val phoneNumber: String?,
) : @Composable (LazyItemScope) -> Unit {

    /** Draws the card around the recent calls. */
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        RivoExpressiveCard(title = "Recent Activity", icon = Icons.Default.History) {
            // A new content instance is built on each composition of this block and called at
            // once, with the card's content receiver as its column scope.
            RecentCallsContent(contactLogs, navController, contactId, phoneNumber)(this)
        }
    }
}
