package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Tracks whether the item is pressed and whether the press moved horizontally
 * far enough from the first touch position to count as a swipe.
 */
internal fun ContactListItemPressDetector(isPressed: MutableState<Boolean>, horizontalDragDetected: MutableState<Boolean>): suspend AwaitPointerEventScope.() -> Unit = {
	val down = awaitFirstDown(requireUnconsumed = false)

	isPressed.value = true
	horizontalDragDetected.value = false

	var handledGesture = false
	val initialPosition = down.position

	while (!handledGesture) {
		val event = awaitPointerEvent()
		// A pointer event with no changes ends the loop, and isPressed still resets below.
		val change = event.changes.firstOrNull() ?: break

		val horizontalDistance = abs(change.position.x - initialPosition.x)
		val verticalDistance = abs(change.position.y - initialPosition.y)
		// A swipe needs more than 28 dp of sideways travel and must be over 1.3 times the vertical
		// travel, so 40 px across and 30 px down counts but 40 across and 31 down does not.
		val horizontalSwipeDetected = horizontalDistance > 28.dp.toPx() && horizontalDistance > verticalDistance * 1.3f

		if (horizontalSwipeDetected) {
			horizontalDragDetected.value = true
		}

		// Looping until release means a swipe seen mid-press still leaves isPressed true until the
		// finger lifts.
		if (!change.pressed) {
			handledGesture = true
		}
	}

	isPressed.value = false
}
