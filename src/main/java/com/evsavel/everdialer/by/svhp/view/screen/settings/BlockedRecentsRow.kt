/*
 * Draws one row of the recent-calls list in the blocking dialog, with the same layout as
 * BlockedContactsRow. The item's normalized number is looked up in the shared blocked list, and
 * the answer sets both the tint and the isBlocked flag given to the details. The shared state is
 * passed down so blocking or unblocking from the details updates every row that reads it.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

internal class BlockedRecentsRow(
    private val items: List<Triple<String, String, String>>,
    private val blockedContactsListState: MutableState<List<String>>,
    private val prefs: PreferenceManager
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val (normalizedNumber, number, name) = items[index]
        // The lookup uses the normalized number, so the same number written in different formats
        // still shows as blocked.
        val isBlocked = blockedContactsListState.value.contains(normalizedNumber)
        val shape = RoundedCornerShape(10.dp)
        val color = if (isBlocked) {
            // The red-tinted background at 30% opacity marks blocked entries.
            MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f)
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }

        Surface(
            shape = shape,
            color = color,
        ) {
            BlockedContactDetails(
                number = number,
                name = name,
                prefs = prefs,
                normalizedNumber = normalizedNumber,
                isBlocked = isBlocked,
                blockedContactsListState = blockedContactsListState
            )
        }
    }
}
