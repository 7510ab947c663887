package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard

// The "Recent Activity" card of the contact details list.
internal class RecentActivityItem(
    private val contactLogs: List<CallLogEntry>,
    private val navController: NavController,
    private val contactId: String?,
    private val phoneNumber: String?,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    /**
     * Draws the card around the recent calls; the skip check below reuses the last output when
     * nothing changed.
     */
    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, `$changed`: Int) {
        sourceInformation(composer, "C311@17867L1017,311@17791L1093:ContactDetails.kt#p5006q")
        if ((`$changed` and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(575218623, `$changed`, -1, "com.evsavel.everdialer.by.svhp.view.screen.ContactDetailsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactDetails.kt:311)")
        }
        // The card body is a remembered composable lambda keyed by the same number as the trace in
        // RecentCallsContent, so its slot stays stable across recompositions.
        RivoExpressiveCard(null, "Recent Activity", Icons.Default.History, null, 0L, rememberComposableLambda(-1131930039, true, RecentCallsContent(contactLogs, navController, contactId, phoneNumber), composer, 54) as Function3<ColumnScope, Composer, Int, Unit>, composer, 196656, 25)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
