/*
 * Tracks the finger during a favorites drag and reorders the list live. Each callback adds the
 * delta to fingerAbsPos, derives dragOffset from the expected center, and hit-tests the finger
 * against the rectangles in itemBoundsMap. When the finger reaches a new target, the dragged
 * contact moves to that target's index. It depends on DragStartAction having set draggedContactId
 * and the start positions, and lastSwapTargetId stops repeated swaps while the finger stays on one
 * tile.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Continuous drag callback. Updates the dragged tile's live offset and
 * reorders [orderedFavorites] when the finger enters another item's bounds
 * that differs from the last swap target.
 */
private class DragMoveAction(
    private val contact: Contact,
    private val itemBoundsMap: SnapshotStateMap<String, Rect>,
    private val orderedFavorites: SnapshotStateList<Contact>,
    private val draggedContactId: MutableState<String?>,
    private val fingerAbsPos: MutableState<Offset>,
    private val expectedDraggedCenter: MutableState<Offset>,
    private val dragOffset: MutableState<Offset>,
    private val lastSwapTargetId: MutableState<String?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Callbacks from any tile other than the active drag item are ignored.
        if (draggedContactId.value != contact.id) return

        fingerAbsPos.value += offset
        dragOffset.value = fingerAbsPos.value - expectedDraggedCenter.value

        val hoveredEntry = itemBoundsMap.entries.firstOrNull {
            it.key != draggedContactId.value && it.value.contains(fingerAbsPos.value)
        }
        val hoveredId = hoveredEntry?.key

        if (hoveredId != null && hoveredId != lastSwapTargetId.value) {
            itemBoundsMap[hoveredId]?.let { targetRect ->
                expectedDraggedCenter.value = targetRect.center
                // Example: with the finger at (150,120) and the new target center at (200,100),
                // the offset becomes (-50,20), so the tile stays drawn under the finger.
                dragOffset.value = fingerAbsPos.value - expectedDraggedCenter.value
            }
            lastSwapTargetId.value = hoveredId

            val dIdx = orderedFavorites.indexOfFirst { it.id == draggedContactId.value }
            val tIdx = orderedFavorites.indexOfFirst { it.id == hoveredId }
            if (dIdx != -1 && tIdx != -1) {
                // Because removeAt shifts later items down, inserting at tIdx puts the item at the
                // target's original index whether it moves forward or backward.
                val item = orderedFavorites.removeAt(dIdx)
                orderedFavorites.add(tIdx, item)
            }
        }
    }
}
