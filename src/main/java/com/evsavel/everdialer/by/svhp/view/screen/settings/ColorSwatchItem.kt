/*
 * Draws one round preset colour swatch in a lazy list and, when tapped, makes that colour the
 * custom primary colour. The ring around the swatch reads customPrimaryColor. After a tap writes
 * the new ARGB value, recomposition gives this swatch its border and removes it from the one
 * chosen before.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ColorSwatchItem(
    i: Int,
    presetColors: List<Color>,
    prefs: PreferenceManager,
    scope: CoroutineScope,
    context: Context,
    customPrimaryColor: MutableState<Int>,
    snackbarHostState: SnackbarHostState,
    hexInput: MutableState<String>,
    hexError: MutableState<Boolean>,
) {
    // i must be a valid index into presetColors, or this lookup throws.
    val color = presetColors[i]
    // The border is 3.dp only when the stored ARGB value equals this colour exactly, and 0.dp
    // otherwise.
    val swatchModifier = Modifier
        .size(40.dp)
        .clip(CircleShape)
        .background(color)
        .border(
            if (customPrimaryColor.value == color.toArgb()) 3.dp else 0.dp,
            MaterialTheme.colorScheme.onSurface,
            CircleShape,
        )
    // remember keeps the same click lambda across recompositions while these four keys stay equal.
    // Its steps are the same as applyPrimaryColor's.
    val applyColor = remember(color, prefs, scope, context) {
        {
            customPrimaryColor.value = color.toArgb()
            prefs.setInt("custom_primary_color", color.toArgb())
            // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 becomes
            // "FF0000".
            hexInput.value = "%06X".format(color.toArgb() and 0xFFFFFF)
            // The field now holds a valid value, so any earlier error is cleared.
            hexError.value = false
            triggerRestartPrompt(scope, snackbarHostState, context)
        }
    }
    Box(modifier = swatchModifier.clickable(onClick = applyColor))
}
