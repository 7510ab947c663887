/*
 * Places the theme colors section inside an animated section as one item of a lazy list. The
 * constructor takes everything the section needs once: the preference store, coroutine scope,
 * context, color and hex input states, snackbar host and keyboard controller. Each invoke hands
 * these on unchanged, so the caller owns and shares that state.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoAnimatedSection
import kotlinx.coroutines.CoroutineScope

internal class InterfaceScreenThemeColorsItem(
    private val prefs: PreferenceManager,
    private val scope: CoroutineScope,
    private val context: Context,
    private val dynamicColors: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val presetColors: List<Color>,
    private val customPrimaryColor: MutableState<Int>,
    private val hexInput: MutableState<String>,
    private val hexError: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        RivoAnimatedSection(delayMillis = 60L) {
            // The arguments are positional, so their order must match the parameter order of
            // InterfaceScreenThemeColorsSection or values would land in the wrong parameters.
            InterfaceScreenThemeColorsSection(
                prefs,
                scope,
                context,
                dynamicColors,
                snackbarHostState,
                presetColors,
                customPrimaryColor,
                hexInput,
                hexError,
                keyboardController,
            )
        }
    }
}
