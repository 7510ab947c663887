/*
 * Each call log row is drawn inside an entrance animation, a 16 dp horizontal inset and a rounded
 * surface, and CallLogItemContent supplies everything shown inside it. Rows appear one after
 * another, 30 ms apart: index 3 waits 90 ms, and index 10 is capped at 5, so it waits 150 ms like
 * every later row. The final row adds trailing space below the group.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoScrollAnimatedItem
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlin.ranges.coerceAtMost

/**
 * Renders one call log row as a card whose four corner radii come from the caller, so adjacent
 * rows can form one grouped block. Selection, calling and SIM picking are passed straight through
 * to CallLogItemContent.
 */
@Composable
fun LazyItemScope.CallLogFullItem(
    index: Int, isLast: Boolean,
    topStart: Dp, topEnd: Dp,
    bottomEnd: Dp, bottomStart: Dp,
    isFirst: Boolean, selectedLogs: Set<String>,
    entry: CallLogEntry, selectionMode: Boolean,
    onSelectedLogsChange: (Set<String>) -> Unit,
    directCall: Boolean, context: Context,
    simPref: Int, navigator: DestinationsNavigator,
    viewModel: CallLogViewModel,
    onSelectionModeChange: (Boolean) -> Unit,
    pendingNumber: MutableState<String?>,
    showSimPicker: MutableState<Boolean>
) {
    // Entrance delay grows with the index, capped after the first few items
    RivoScrollAnimatedItem(
        delayMillis = (index.coerceAtMost(5) * 30).toLong()
    ) {
        // The 16 dp padding sits outside the Surface, so the card's background and rounded corners
        // are inset from both screen edges.
        Box(modifier = Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
            // The radii are passed in the constructor's clockwise order (top start, top end,
            // bottom end, bottom start), so reordering the arguments would round the wrong
            // corners.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart),
                color = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                // CallLogItemContent returns a function, and the trailing () calls it at once, so
                // the row's content is built here inside the Surface.
                CallLogItemContent(
                    isFirst = isFirst, selectedLogs = selectedLogs,
                    entry = entry, selectionMode = selectionMode,
                    onSelectedLogsChange = onSelectedLogsChange,
                    directCall = directCall, context = context,
                    simPref = simPref, navigator = navigator,
                    viewModel = viewModel,
                    onSelectionModeChange = onSelectionModeChange,
                    pendingNumber = pendingNumber,
                    showSimPicker = showSimPicker
                )()
            }

        }
    }
    // The spacer sits outside the animated block, so this 12 dp gap after the last row shows at
    // once instead of waiting on the entrance delay.
    if (isLast) Spacer(Modifier.height(12.dp))
}
