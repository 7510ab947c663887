package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import kotlinx.coroutines.CoroutineScope

/**
 * Applies a colour to state, preference and hex field together so the three stay in sync,
 * then prompts a restart.
 */
internal fun applyPrimaryColor(
    color: Color,
    prefs: PreferenceManager,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: Context,
    customPrimaryColor: MutableState<Int>,
    hexInput: MutableState<String>,
    hexError: MutableState<Boolean>,
) {
    customPrimaryColor.value = color.toArgb()
    // Stored as a packed ARGB Int under the same key the swatches write.
    prefs.setInt("custom_primary_color", color.toArgb())
    // Masks off the alpha byte so the hex field shows six RGB digits, e.g. 0xFF1E88E5 becomes
    // "1E88E5".
    hexInput.value = "%06X".format(color.toArgb() and 0xFFFFFF)
    // A picked colour is always valid, so any earlier hex error is cleared.
    hexError.value = false
    // The stored colour is not applied to the theme here, so the user is asked to restart.
    triggerRestartPrompt(scope, snackbarHostState, context)
}
