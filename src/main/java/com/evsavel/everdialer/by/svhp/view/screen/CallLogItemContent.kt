/*
 * Renders one call-log row as a composable lambda object: an optional divider, then a CallLogTile
 * wired with callbacks. A tile click toggles selection in selection mode; otherwise it places a
 * call when directCall is set, or opens contact details. The caller owns the selection state: this
 * row reads selectedLogs and reports each new set through onSelectedLogsChange. Both call paths
 * write to pendingNumber and showSimPicker, which the caller owns, from
 * placeCallWithSimPreference's trailing lambda.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.CallLogTile
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

internal class CallLogItemContent(
    private val isFirst: Boolean,
    private val selectedLogs: Set<String>,
    private val entry: CallLogEntry,
    private val selectionMode: Boolean,
    private val onSelectedLogsChange: (Set<String>) -> Unit,
    private val directCall: Boolean,
    private val context: Context,
    private val simPref: Int,
    private val navigator: DestinationsNavigator,
    private val viewModel: CallLogViewModel,
    private val onSelectionModeChange: (Boolean) -> Unit,
    private val pendingNumber: MutableState<String?>,
    private val showSimPicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            // The divider is skipped for the first row, so lines appear only between consecutive
            // entries.
            if (!isFirst) HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
            )

            // Selection keys combine the number and the call date.
            val logKey = "${entry.number}|${entry.date}"
            // Uses the same key format as the toggles below. For example, number 555 and date 1700
            // give "555|1700", so the highlight matches what was toggled.
            val selected = logKey in selectedLogs

            // The lambda takes the entry as a parameter and does not capture it. It is rebuilt
            // only when one of the listed inputs changes.
            val onTileClick = remember(
                selectionMode,
                onSelectedLogsChange,
                selectedLogs,
                directCall,
                context,
                simPref,
                navigator
            ) {
                { log: CallLogEntry ->
                    if (selectionMode) {
                        val key = "${log.number}|${log.date}"
                        // Toggle by key. A set {"555|1700"} becomes empty, and an empty set
                        // becomes {"555|1700"}. A Set keeps repeated adds from making duplicates.
                        onSelectedLogsChange(if (key in selectedLogs) selectedLogs - key else selectedLogs + key)
                    } else if (directCall) {
                        // The trailing lambda sets the number before raising the picker flag, so
                        // the number is already in place once the flag is true.
                        placeCallWithSimPreference(context, log.number, simPref) {
                            pendingNumber.value = log.number
                            showSimPicker.value = true
                        }
                    } else navigator.navigate(
                        ContactDetailsScreenDestination(
                            log.contactId ?: "null",
                            log.number
                        )
                    )
                }
            }

            // Unlike a tile click, this places a call no matter what directCall or selectionMode
            // are.
            val onCall = remember(context, simPref) {
                { log: CallLogEntry ->
                    placeCallWithSimPreference(context, log.number, simPref) {
                        pendingNumber.value = log.number; showSimPicker.value = true
                    }
                }
            }

            // A null contactId is passed on as the literal string "null", the same as on the
            // tile-click path.
            val onDetails = remember(navigator) {
                { log: CallLogEntry ->
                    navigator.navigate(
                        ContactDetailsScreenDestination(
                            log.contactId ?: "null",
                            log.number
                        )
                    )
                }
            }

            // This ignores which entry was acted on and only asks the view model to refresh the
            // logs.
            val onDelete = remember(viewModel) { { viewModel.refreshLogs() } }

            // This toggles the same way as a tile click in selection mode, but without checking
            // selectionMode.
            val onSelect = remember(onSelectedLogsChange, selectedLogs) {
                { log: CallLogEntry ->
                    val key = "${log.number}|${log.date}"
                    onSelectedLogsChange(if (key in selectedLogs) selectedLogs - key else selectedLogs + key)
                }
            }

            val onLongPress = remember(onSelectionModeChange, onSelectedLogsChange) {
                { log: CallLogEntry ->
                    onSelectionModeChange(true)
                    // A long press enters selection mode and replaces any earlier selection with
                    // this entry alone.
                    onSelectedLogsChange(setOf("${log.number}|${log.date}"))
                }
            }

            CallLogTile(
                log = entry,
                onClick = onTileClick,
                onCall = onCall,
                onDetails = onDetails,
                onDelete = onDelete,
                isSelected = selected,
                selectionMode = selectionMode,
                onSelect = onSelect,
                onLongPress = onLongPress
            )
        }
    }
}
