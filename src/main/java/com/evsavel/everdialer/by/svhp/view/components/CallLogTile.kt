package com.evsavel.everdialer.by.svhp.view.components

import android.provider.CallLog
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.view.screen.ColorBlue
import com.evsavel.everdialer.by.svhp.view.screen.ColorGreen
import com.evsavel.everdialer.by.svhp.view.screen.ColorRed
import com.evsavel.everdialer.by.svhp.view.screen.formatDuration
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Icon, colour and label of a call type; every type other than outgoing and missed reads as incoming. */
private fun callType(type: Int): Triple<ImageVector, Color, String> = when (type) {
    CallLog.Calls.OUTGOING_TYPE -> Triple(Icons.AutoMirrored.Filled.CallMade, ColorGreen, "Outgoing")
    CallLog.Calls.MISSED_TYPE -> Triple(Icons.AutoMirrored.Filled.CallMissed, ColorRed, "Missed")
    else -> Triple(Icons.AutoMirrored.Filled.CallReceived, ColorBlue, "Incoming")
}

/**
 * Formats epoch milliseconds in the default locale and time zone.
 */
private fun formatTime(date: Long, pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(date))

/**
 * One call log row: tap, long press, avatar for the details, a call button (a checkbox in
 * selection mode). Swiping it to the start deletes the entry, then [onDelete] reloads the log.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CallLogTile(
    log: CallLogEntry,
    onClick: (CallLogEntry) -> Unit,
    onCall: (CallLogEntry) -> Unit,
    onDetails: (CallLogEntry) -> Unit,
    onDelete: () -> Unit,
    isSelected: Boolean = false,
    selectionMode: Boolean = false,
    onSelect: (CallLogEntry) -> Unit = {},
    onLongPress: (CallLogEntry) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The tile deletes through the repository itself; onDelete only tells the caller to reload.
    val repo = koinInject<ICallLogRepository>()
    val scope = rememberCoroutineScope()
    // The label is unused here; the row shows only the icon and colour.
    val (icon, color, _) = callType(log.type)
    // A blank cached name falls back to the number, and a blank number to "Unknown". This title
    // also supplies the avatar initials.
    val title = log.name?.takeIf { it.isNotBlank() } ?: log.number.ifBlank { "Unknown" }
    // Only end-to-start swipes dismiss, and swiping is off in selection mode. The key
    // "number|date" is the form deleteLogs splits (number "555", date 42 give "555|42"). It
    // removes every log row with that number and time, not only this id.
    SwipeToDismissBox(
        rememberSwipeToDismissBoxState(),
        backgroundContent = {
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.errorContainer).padding(horizontal = 24.dp), contentAlignment = Alignment.CenterEnd) {
                // The icon sits at the end, the side an end-to-start swipe uncovers.
                Icon(Icons.Default.Delete, "Delete", tint = MaterialTheme.colorScheme.onErrorContainer)
            }
        },
        modifier = modifier,
        enableDismissFromStartToEnd = false,
        gesturesEnabled = !selectionMode,
        onDismiss = { scope.launch { repo.deleteLogs(setOf("${log.number}|${log.date}")); onDelete() } },
    ) {
        Row(
            Modifier.fillMaxWidth()
                .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow)
                .combinedClickable(onClick = { onClick(log) }, onLongClick = { onLongPress(log) })
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The avatar's own clickable takes taps on it, opening details instead of the row's
            // onClick.
            RivoAvatar(title, log.photoUri, Modifier.size(44.dp).clip(CircleShape).clickable { onDetails(log) })
            Column(Modifier.weight(1f)) {
                // Missed calls show the title in the error colour.
                Text(
                    title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge,
                    color = if (log.type == CallLog.Calls.MISSED_TYPE) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, null, tint = color, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    // Shows time only as HH:mm. The duration is appended only when it is above
                    // zero, so missed calls show just the time.
                    Text(
                        formatTime(log.date, "HH:mm") + if (log.duration > 0) " · ${formatDuration(log.duration)}" else "",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // In selection mode the checkbox replaces the call button, so a tap there cannot dial.
            if (selectionMode) Checkbox(isSelected, { onSelect(log) })
            else IconButton({ onCall(log) }) { Icon(Icons.Default.Call, "Call", tint = MaterialTheme.colorScheme.primary) }
        }
    }
}

/** A compact row that cannot be clicked: call type, date and time, and the duration. */
@Composable
fun CallLogTileSimple(log: CallLogEntry, modifier: Modifier = Modifier) {
    val (icon, color, label) = callType(log.type)
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = color, modifier = Modifier.size(20.dp))
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // Only missed calls colour the label with the type colour.
            Text(label, style = MaterialTheme.typography.bodyMedium, color = if (log.type == CallLog.Calls.MISSED_TYPE) color else MaterialTheme.colorScheme.onSurface)
            // Unlike CallLogTile, this shows the day and month with the time.
            Text(formatTime(log.date, "d MMM, HH:mm"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (log.duration > 0) Text(formatDuration(log.duration), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
