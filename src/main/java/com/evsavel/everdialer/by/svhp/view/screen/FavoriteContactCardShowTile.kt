package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

/**
 * Sets the flag immediately, which starts the tile's fade-in.
 */
suspend fun showTile(visible: MutableState<Boolean>) {
    setVisible(visible, true)
}
