/*
 * Shows a banner for the call in progress. It reads the current session from CallService's shared
 * flow and keeps the last one, so the banner still has content after the call ends. It looks up a
 * contact name for the number and ticks a one-second clock while the call is active, to show the
 * duration. A tap brings CallActivity forward, and the hang-up button disconnects the call
 * directly.
 */
package com.evsavel.everdialer.by.svhp

import android.content.Intent
import android.telecom.Call
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.CallSession
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * Banner shown above the shell while a call runs (not ringing): caller, call state or duration;
 * a tap brings back the call screen, the red button hangs up.
 */
@Composable
internal fun CallBanner(activity: MainActivity) {
    val current by CallService.currentCallSession.collectAsState()
    // The last session is kept so the exit animation still has content once the call has ended.
    val last = remember { arrayOfNulls<CallSession>(1) }
    current?.let { last[0] = it }
    // Until a session has been seen in this composition, the slot is null and nothing is drawn.
    val session = last[0] ?: return
    val number = session.call.details?.handle?.schemeSpecificPart.orEmpty()
    val repo = koinInject<IContactsRepository>()
    // Keyed on the number, so the lookup runs again only when the caller changes. A failed or
    // empty lookup leaves name null, and the number is shown instead.
    val name by produceState<String?>(null, number) {
        value = runCatching { repo.getContactByNumber(number)?.name }.getOrNull()
    }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on the state, so leaving STATE_ACTIVE cancels the running loop and starts a new effect
    // whose while check fails at once. While the call is active, now changes every second, and
    // that recomposes the duration text.
    LaunchedEffect(session.state) {
        while (session.state == Call.STATE_ACTIVE) { now.longValue = System.currentTimeMillis(); delay(1000) }
    }
    val status = when (session.state) {
        Call.STATE_HOLDING -> "On hold"
        Call.STATE_ACTIVE -> {
            val connect = session.call.details?.connectTimeMillis ?: 0L
            // Example: a call connected 125000 ms ago gives secs = 125, shown as 2:05. A zero
            // connect time, or a clock slightly behind it, shows 0:00.
            val secs = if (connect > 0) ((now.longValue - connect) / 1000).coerceAtLeast(0) else 0
            "%d:%02d".format(secs / 60, secs % 60)
        }
        else -> "Calling…"
    }
    Surface(
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        modifier = Modifier.fillMaxWidth().clickable {
            // NEW_TASK is needed because the banner starts the activity from outside it.
            // REORDER_TO_FRONT brings an existing CallActivity forward rather than stacking
            // another one.
            activity.startActivity(
                Intent(activity, CallActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        },
    ) {
        Row(Modifier.statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Call, null)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Shows the contact name first, then the raw number, then a fixed label when the
                // handle had no number.
                Text(name ?: number.ifEmpty { "Ongoing call" }, fontWeight = FontWeight.SemiBold)
                Text("$status · Tap to return to the call", style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = { session.call.disconnect() }) {
                Icon(Icons.Default.CallEnd, "Hang up", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
