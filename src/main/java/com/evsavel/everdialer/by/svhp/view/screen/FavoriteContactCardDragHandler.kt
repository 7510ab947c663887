/*
 * Serves as the pointer-input entry point. It wraps the call in coroutineScope so the long-press
 * coroutines launched for each press become children of this call, then forwards every argument
 * unchanged to dragGestureScope. dragGestures never returns normally, so this suspends until it is
 * cancelled, and cancelling it also cancels any pending long-press job.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

suspend fun PointerInputScope.favoriteDragHandler(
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
) = coroutineScope {
    dragGestureScope(
        pointerInputScope = this@favoriteDragHandler,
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
