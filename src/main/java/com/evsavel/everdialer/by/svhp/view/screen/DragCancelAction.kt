/*
 * Returns the shared drag state to idle when a drag is cancelled: no dragged id, zero offsets and
 * no swap target. Unlike the drag-end callback, it leaves the saved favorites order untouched.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Drag-cancelled callback. Resets all drag state. */
private class DragCancelAction(
    private val draggedContactId: MutableState<String?>,
    private val dragOffset: MutableState<Offset>,
    private val fingerAbsPos: MutableState<Offset>,
    private val expectedDraggedCenter: MutableState<Offset>,
    private val lastSwapTargetId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        draggedContactId.value = null
        dragOffset.value = Offset.Zero
        fingerAbsPos.value = Offset.Zero
        expectedDraggedCenter.value = Offset.Zero
        lastSwapTargetId.value = null
    }
}
