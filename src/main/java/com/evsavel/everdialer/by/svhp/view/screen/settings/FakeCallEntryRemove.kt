/*
 * Deletes one fake call entry by its id through FakeCallManager, then loads the stored list again
 * and puts it in entries so the screen recomposes without the row.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry

internal class FakeCallEntryRemove(private val context: Context, private val prefs: PreferenceManager, private val entry: FakeCallEntry, private val entries: MutableState<List<FakeCallEntry>>) : () -> Unit {
override fun invoke(
) { FakeCallManager.removeEntry(context, prefs, entry.id)
            // Reloading, rather than removing the item from the current list, makes entries show
            // whatever loadEntries returns after the removal.
            entries.value = FakeCallManager.loadEntries(prefs) }
}
