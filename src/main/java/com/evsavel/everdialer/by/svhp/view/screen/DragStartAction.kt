package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Drag-start callback. Marks [contact] as the active drag item and snapshots
 * its current bounds center as both the finger's start point and the expected
 * drag-item center, so subsequent [DragMoveAction] callbacks can compute
 * relative deltas.
 */
private class DragStartAction(
    private val contact: Contact,
    private val itemBoundsMap: SnapshotStateMap<String, Rect>,
    private val draggedContactId: MutableState<String?>,
    private val dragOffset: MutableState<Offset>,
    private val fingerAbsPos: MutableState<Offset>,
    private val expectedDraggedCenter: MutableState<Offset>,
    private val lastSwapTargetId: MutableState<String?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        draggedContactId.value = contact.id
        dragOffset.value = Offset.Zero
        // If the tile has not reported bounds yet, the start center falls back to Offset.Zero
        // instead of failing.
        val bounds = itemBoundsMap[contact.id]
        val startCenter = bounds?.center ?: Offset.Zero
        // Finger position and expected center start equal, so the first move yields a drag offset
        // of exactly the move delta.
        fingerAbsPos.value = startCenter
        expectedDraggedCenter.value = startCenter
        // Cleared so the first tile hovered in this drag can trigger a swap even if it matched the
        // previous drag's last target.
        lastSwapTargetId.value = null
    }
}
