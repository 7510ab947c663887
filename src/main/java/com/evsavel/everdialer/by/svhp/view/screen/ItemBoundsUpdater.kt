package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Bounds callback that records each tile's Rect into [itemBoundsMap] so drags
 * can hit-test against it.
 */
private class ItemBoundsUpdater(
    private val itemBoundsMap: SnapshotStateMap<String, Rect>,
    private val contact: Contact,
) : (Rect) -> Unit {
    /**
     * Keyed by contact id, so a later layout pass overwrites the earlier Rect and each tile keeps
     * exactly one entry for hit-testing.
     */
    override fun invoke(rect: Rect) {
        itemBoundsMap[contact.id] = rect
    }
}
