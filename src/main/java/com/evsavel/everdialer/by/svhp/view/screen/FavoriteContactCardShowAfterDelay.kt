package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

/**
 * Sets the flag immediately; despite the name, nothing here waits before showing.
 */
suspend fun showAfterDelay(visible: MutableState<Boolean>) {
    setVisible(visible, true)
}
