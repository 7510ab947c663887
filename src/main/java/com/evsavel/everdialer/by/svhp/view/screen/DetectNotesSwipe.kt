/*
 * Turns one long, mostly horizontal drag on the notes screen into a single navigation: rightward
 * goes up, leftward opens favorites. An outer loop waits for a press and records its start point
 * and time. An inner loop then follows that pointer until it lifts, measuring offset and elapsed
 * time on each event. Navigation is launched on the given coroutine scope, so the pointer loop
 * keeps running.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// Horizontal swipe on the notes screen: right goes back, left opens favorites.
internal suspend fun PointerInputScope.detectNotesSwipe(coroutineScope: CoroutineScope, navController: NavController) {
            awaitPointerEventScope {
                var startX = 0f
                var startY = 0f
                var gestureStartTime = 0L
                var triggered = false
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Final)
                    val change = event.changes.firstOrNull() ?: continue
                    if (change.pressed) {
                        startX = change.position.x; startY = change.position.y
                        gestureStartTime = System.currentTimeMillis()
                        triggered = false
                    } else {
                        continue
                    }
                    while (true) {
                        val ev = awaitPointerEvent(PointerEventPass.Final)
                        val ch = ev.changes.firstOrNull() ?: break
                        val dx = ch.position.x - startX
                        val dy = ch.position.y - startY
                        val elapsed = System.currentTimeMillis() - gestureStartTime
                        val absDx = abs(dx)
                        // Fires only after 150 ms, on an event no other handler has consumed, with
                        // more than 700 px sideways and sideways offset over 5.5 times vertical;
                        // dx 800, dy 100 passes (550 < 800), but dy 150 fails (825 > 800).
                        if (!triggered && elapsed >= 150L && !ch.isConsumed && absDx > 700f && absDx > abs(dy) * 5.5f) {
                            if (dx > 0) {
                                                            coroutineScope.launch { navigateUpFromNotes(navController) }
                                                        } else {
                                                            coroutineScope.launch { navigateToFavorites(navController) }
                                                        }
                            // Blocks a second navigation in the same press, and is cleared again
                            // on the next press.
                            triggered = true
                        }
                        if (!ch.pressed) break
                    }
                }
            }
}
