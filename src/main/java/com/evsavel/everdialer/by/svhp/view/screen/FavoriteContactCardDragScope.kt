/*
 * Joins the two scopes that dragGestures needs. It opens one awaitPointerEventScope on the given
 * PointerInputScope and runs dragGestures inside it. The receiver CoroutineScope, reached as
 * this@dragGestureScope, is what launches the long-press jobs. A separate coroutine is needed
 * because AwaitPointerEventScope is a restricted suspension scope, so the delay cannot run inside
 * the event loop itself.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.dragGestureScope(
    pointerInputScope: PointerInputScope,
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
    pointerInputScope.awaitPointerEventScope {
        dragGestures(
            coroutineScope = this@dragGestureScope,
            onDragEnd = onDragEnd,
            selectionMode = selectionMode,
            onSelectToggle = onSelectToggle,
            onClick = onClick,
            onDragStart = onDragStart,
            onDrag = onDrag,
            isPressed = isPressed,
            haptic = haptic,
            showMenu = showMenu,
            isDraggingLocally = isDraggingLocally
        )
    }
}
