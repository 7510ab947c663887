/*
 * Handles the card's switch by storing the new enabled flag under this entry's id. It then puts a
 * freshly loaded list into entries, so the card shows the stored value.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry

internal class FakeCallEntryToggle(private val context: Context, private val prefs: PreferenceManager, private val entry: FakeCallEntry, private val entries: MutableState<List<FakeCallEntry>>) : (Boolean) -> Unit {
override fun invoke(
enabled: Boolean, ) { FakeCallManager.setEnabled(context, prefs, entry.id, enabled)
            // Assigning a new list to the MutableState is what makes the readers of entries
            // recompose.
            entries.value = FakeCallManager.loadEntries(prefs) }
}
