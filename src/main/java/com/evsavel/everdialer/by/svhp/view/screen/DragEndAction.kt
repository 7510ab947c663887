/*
 * Finishes a drag by clearing the same five state holders the cancel callback clears, then saving
 * the current orderedFavorites through saveFavoritesOrder with the given PreferenceManager.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Drag-finished callback. Clears drag state and persists the reordered favorites. */
private class DragEndAction(
    private val draggedContactId: MutableState<String?>,
    private val dragOffset: MutableState<Offset>,
    private val fingerAbsPos: MutableState<Offset>,
    private val expectedDraggedCenter: MutableState<Offset>,
    private val lastSwapTargetId: MutableState<String?>,
    private val prefs: PreferenceManager,
    private val orderedFavorites: SnapshotStateList<Contact>,
) : () -> Unit {
    override fun invoke() {
        draggedContactId.value = null
        dragOffset.value = Offset.Zero
        fingerAbsPos.value = Offset.Zero
        expectedDraggedCenter.value = Offset.Zero
        lastSwapTargetId.value = null
        // Saving happens once here, not on each swap in DragMoveAction, so the order built up
        // during the drag is persisted only when the drag ends normally.
        saveFavoritesOrder(prefs, orderedFavorites)
    }
}
