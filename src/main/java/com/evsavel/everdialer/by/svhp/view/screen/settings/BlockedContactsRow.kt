/*
 * Draws one row of a lazy list of blocked-number candidates. The item at the given index is split
 * into a normalized number, a display number and a name, and the row checks whether it is blocked
 * by looking for the normalized number in the shared list state. The row's tint and the details
 * shown inside both follow that result. The same MutableState is passed down, so the details read
 * and change the list that the row checks.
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

/**
 * Same row layout as BlockedRecentsRow, and it renders the same BlockedContactDetails inside the
 * surface.
 */
internal class BlockedContactsRow(
    private val items: List<Triple<String, String, String>>,
    private val blockedContactsListState: MutableState<List<String>>,
    private val prefs: PreferenceManager
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws. The Triple order is normalized number,
        // then displayed number, then name.
        val (normalizedNumber, number, name) = items[index]
        // Matching uses the normalized form, not the displayed number. Because the state's value
        // is read during composition, the row recomposes when the blocked list changes.
        val isBlocked = blockedContactsListState.value.contains(normalizedNumber)
        val shape = RoundedCornerShape(10.dp)
        val color = if (isBlocked) {
            // Blocked rows get the error container colour at 30% opacity. Other rows use the plain
            // surface variant.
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
