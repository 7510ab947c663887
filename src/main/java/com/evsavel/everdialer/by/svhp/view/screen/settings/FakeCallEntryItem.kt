/*
 * Draws the list row at a given index as a FakeCallCard and wires its switch and remove actions to
 * handlers that save the change and then reload the shared entries state.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry

/**
 * items is the list the row index reads from, so index must be within its bounds; entries is the
 * state that the handlers replace.
 */
class FakeCallEntryItem(private val items: List<FakeCallEntry>, private val context: Context, private val prefs: PreferenceManager, private val entries: MutableState<List<FakeCallEntry>>) {
@Composable
operator fun invoke(
scope: LazyItemScope, index: Int, ) {
    val entry = items[index]
    with(scope) {
        FakeCallCard(
            entry      = entry,
            onToggle   = remember(context, prefs, entry) {
                FakeCallEntryToggle(context, prefs, entry, entries)
            },
            onRemove   = remember(context, prefs, entry) {
                FakeCallEntryRemove(context, prefs, entry, entries)
            },
        )
    }
}
}
