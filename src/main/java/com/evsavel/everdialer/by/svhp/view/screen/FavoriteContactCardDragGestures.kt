/*
 * Sorts each press on a card into a tap, a long press, or a long press followed by a drag, in an
 * endless loop of gestures. Each down launches a long-press coroutine in the given scope, and that
 * coroutine sets a shared Ref.BooleanRef. The inner event loop reads this flag once movement
 * passes touch slop: after a long press, outside selection mode, a drag starts; before a long
 * press, the gesture is abandoned. On release the loop calls onDragEnd after a drag, or, if no
 * long press fired, onSelectToggle in selection mode and onClick otherwise.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

suspend fun AwaitPointerEventScope.dragGestures(
    coroutineScope: CoroutineScope,
    onDragEnd: (() -> Unit)?,
    selectionMode: Boolean,
    onSelectToggle: (() -> Unit)?,
    onClick: () -> Unit,
    onDragStart: ((Offset) -> Unit)?,
    onDrag: ((Offset) -> Unit)?,
    isPressed: MutableState<Boolean>,
    haptic: HapticFeedback,
    showMenu: MutableState<Boolean>,
    isDraggingLocally: MutableState<Boolean>
) {
    while (true) {
        // With requireUnconsumed = false, a down that another handler has already consumed still
        // starts a gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)
        setIsPressed(isPressed, true)
        val startPosition = down.position
        val touchSlop = viewConfiguration.touchSlop
        // The flag is a mutable box shared with the long-press coroutine, so this loop sees it
        // change while waiting for events.
        val longPressTriggered = Ref.BooleanRef()
        val longPressJob = coroutineScope.launch {
            longPressJob(this@dragGestures, longPressTriggered, haptic, selectionMode, onSelectToggle, isPressed, showMenu)
        }
        var isDragging = false
        while (true) {
            val event = awaitPointerEvent()
            // Only the pointer that went down is tracked. If it is missing or no longer pressed,
            // the else branch treats the event as a release.
            val dragEvent = event.changes.firstOrNull { it.id == down.id }
            if (dragEvent != null && dragEvent.pressed) {
                // Distance is measured from the down point, not summed from deltas. For example,
                // with a touchSlop of 8, a move to (6, 6) gives about 8.49 and crosses the slop.
                val distanceFromStart = (dragEvent.position - startPosition).getDistance()
                val dragDelta = dragEvent.position - dragEvent.previousPosition
                // Moving past the touch slop starts a drag only after a long press; otherwise the gesture is dropped.
                if (!isDragging && distanceFromStart > touchSlop) {
                    // In selection mode a fired long press has already toggled selection, so
                    // movement past slop neither drags nor breaks, and the loop just waits for
                    // release.
                    if (longPressTriggered.element && !selectionMode) {
                        setShowMenu(showMenu, false)
                        setIsDraggingLocally(isDraggingLocally, true)
                        setIsPressed(isPressed, false)
                        longPressJob.cancel()
                        // onDragStart receives the original down position, not the current one.
                        onDragStart?.invoke(startPosition)
                        isDragging = true
                    } else if (!longPressTriggered.element) {
                        // Cancelling while the delay is still pending means no haptic, menu or
                        // toggle happens. The break then returns to awaitFirstDown without a
                        // click.
                        longPressJob.cancel()
                        setIsPressed(isPressed, false)
                        break
                    }
                }
                if (isDragging) {
                    // Consuming each move keeps other handlers from also acting on the drag.
                    dragEvent.consume()
                    onDrag?.invoke(dragDelta)
                }
            } else {
                // Pointer released: finish the drag, or treat it as a tap if no long press fired.
                longPressJob.cancel()
                setIsPressed(isPressed, false)
                if (isDragging) {
                    setIsDraggingLocally(isDraggingLocally, false)
                    onDragEnd?.invoke()
                } else {
                    // If the long press already fired, its coroutine has handled the press, so
                    // release adds no tap.
                    if (!longPressTriggered.element) {
                        if (selectionMode) {
                            onSelectToggle?.invoke()
                        } else {
                            onClick()
                        }
                    }
                }
                break
            }
        }
    }
}
