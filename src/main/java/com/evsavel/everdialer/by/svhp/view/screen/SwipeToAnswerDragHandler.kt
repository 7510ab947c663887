/*
 * Turns horizontal drags into a clamped offset for a swipe-to-answer control and picks the outcome
 * on release. Drag steps move offsetX unless isPocketBlocked returns true, in which case the
 * offset springs back to zero instead. On drag end, the offset decides between answer, decline or
 * a spring back to rest. All animation runs in the supplied coroutineScope.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SwipeToAnswerDragHandler(
    private val coroutineScope: CoroutineScope,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val maxDrag: Float,
    private val onAnswer: () -> Unit,
    private val onDecline: () -> Unit,
    private val answerFlash: Animatable<Float, AnimationVector1D>,
    private val declineFlash: Animatable<Float, AnimationVector1D>,
    private val isPocketBlocked: () -> Boolean
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                coroutineScope.launch {
                    when {
                        // The threshold is 88 percent of maxDrag, so with maxDrag 300 the offset
                        // must reach 264 to answer.
                        offsetX.value >= maxDrag * 0.88f -> {
                            // The flash runs as a child coroutine, so the 180 ms delay passes
                            // alongside it before onAnswer fires.
                            launch { animateAnswerFlash(answerFlash) }
                            delay(180)
                            onAnswer()
                        }
                        // Mirror of the answer case for a left swipe, for example an offset at or
                        // below -264 when maxDrag is 300.
                        offsetX.value <= -maxDrag * 0.88f -> {
                            launch { animateDeclineFlash(declineFlash) }
                            delay(180)
                            onDecline()
                        }
                        else -> offsetX.animateTo(
                            0f,
                            spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 400f)
                        )
                    }
                }
            },
            onHorizontalDrag = { change, dragAmount ->
                // Only allow swipe while pocket mode is not blocking
                if (!isPocketBlocked()) {
                    // Marks the change consumed so other pointer handlers that check consumption
                    // ignore this move.
                    change.consume()
                    coroutineScope.launch {
                        // The clamp keeps the offset in range; with maxDrag 300, an offset of 290
                        // plus a drag of 40 becomes 300.
                        val newOffset = (offsetX.value + dragAmount).coerceIn(-maxDrag, maxDrag)
                        offsetX.snapTo(newOffset)
                    }
                } else {
                    // Reset if blocked
                    change.consume()
                    coroutineScope.launch {
                        offsetX.animateTo(0f, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
                    }
                }
            }
        )
    }
}
