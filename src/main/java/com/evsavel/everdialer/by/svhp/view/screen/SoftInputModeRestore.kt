/*
 * Disposal result that puts the window's soft input mode back to prevMode; a null window leaves
 * nothing to restore.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

internal class SoftInputModeRestore(
    private val window: Window?,
    private val prevMode: Int
) : DisposableEffectResult {
    override fun dispose() {
        window?.setSoftInputMode(prevMode)
    }
}
