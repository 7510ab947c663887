/*
 * Times one long press for dragGestures, which launches it for each down and cancels it on release
 * or early movement. If it is cancelled during the delay, none of the steps after it run.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

// Runs in its own coroutine: waits for the long-press timeout, then marks the press as a long press.
suspend fun longPressJob(
    pointerScope: AwaitPointerEventScope,
    longPressTriggered: Ref.BooleanRef,
    haptic: HapticFeedback,
    selectionMode: Boolean,
    onSelectToggle: (() -> Unit)?,
    isPressed: MutableState<Boolean>,
    showMenu: MutableState<Boolean>
) {
    val timeout = pointerScope.viewConfiguration.longPressTimeoutMillis
    delay(timeout)
    // The flag is set before the side effects, so the gesture loop already treats later movement
    // and release as following a long press.
    longPressTriggered.element = true
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    setIsPressed(isPressed, false)
    if (selectionMode) {
        onSelectToggle?.invoke()
    } else {
        // dragGestures hides this menu again if a drag then starts.
        setShowMenu(showMenu, true)
    }
}
