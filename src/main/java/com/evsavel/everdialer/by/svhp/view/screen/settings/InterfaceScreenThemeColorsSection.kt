/*
 * Lays out the Theme Colors settings group: a primary-coloured label above a card whose contents
 * come from InterfaceScreenCardContent. The composable keeps no state of its own. Every
 * MutableState, the preference manager, the coroutine scope and the snackbar host pass straight
 * through, so reads and writes inside the card act on the caller's state.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import kotlinx.coroutines.CoroutineScope

/**
 * The caller owns dynamicColors, customPrimaryColor, hexInput and hexError. keyboardController may
 * be null and is forwarded as given.
 */
@Composable
internal fun InterfaceScreenThemeColorsSection(
    prefs: PreferenceManager,
    scope: CoroutineScope,
    context: Context,
    dynamicColors: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    presetColors: List<Color>,
    customPrimaryColor: MutableState<Int>,
    hexInput: MutableState<String>,
    hexError: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
) {
    // Top arrangement with start alignment stacks the label directly above the card, left-aligned.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding of 12.dp at the start and 8.dp at the bottom sets the label in from the edge and
        // apart from the card.
        Text(
            "Theme Colors",
            modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )

        // The card only wraps its content, which gets the full parameter set unchanged.
        RivoExpressiveCard {
            InterfaceScreenCardContent(
                prefs = prefs,
                scope = scope,
                context = context,
                dynamicColors = dynamicColors,
                snackbarHostState = snackbarHostState,
                presetColors = presetColors,
                customPrimaryColor = customPrimaryColor,
                hexInput = hexInput,
                hexError = hexError,
                keyboardController = keyboardController
            )
        }
    }
}
