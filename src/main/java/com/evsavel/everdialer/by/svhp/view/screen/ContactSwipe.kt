/*
 * Defines a pointer-input loop that turns a long horizontal drag into a navigation call on the
 * given NavController.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Horizontal fling on the Contacts list: position-based detection on
 * [PointerEventPass.Final] (after the list has had its chance to consume the scroll),
 * firing once per gesture without waiting for finger lift.
 */
suspend fun AwaitPointerEventScope.detectContactSwipe(
    scope: CoroutineScope,
    navController: NavController,
) {
    while (true) {
        // Events without a pressed first pointer are skipped until one arrives, and its position
        // becomes the gesture origin.
        val down = awaitPointerEvent(PointerEventPass.Final).changes.firstOrNull()?.takeIf { it.pressed }
            ?: continue
        val startX = down.position.x
        val startY = down.position.y
        val startTime = System.currentTimeMillis()
        var swipeFired = false

        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Final)
            // An event with no changes ends the gesture.
            val change = event.changes.firstOrNull() ?: break
            val totalDx = change.position.x - startX
            val totalDy = change.position.y - startY
            val elapsed = System.currentTimeMillis() - startTime

            // For example, dx 720 with dy 120 passes because 720 exceeds 660, while dy 140 fails
            // because 140 times 5.5 is 770.
            if (!swipeFired && elapsed >= 150L &&
                !change.isConsumed &&
                abs(totalDx) > 700f &&
                abs(totalDx) > abs(totalDy) * 5.5f
            ) {
                swipeFired = true
                // Positive dx fires onSwipeRight; launching keeps this loop reading events instead
                // of suspending on navigation.
                if (totalDx > 0f) scope.launch { onSwipeRight(navController) }
                else              scope.launch { onSwipeLeft(navController) }
            }

            // Only a lift ends the inner loop, so swipeFired keeps one long drag from firing
            // twice.
            if (!change.pressed) break
        }
    }
}
