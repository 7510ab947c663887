/*
 * Wraps the theme mode section in an animated container for use as a lazy list item, forwarding
 * themeMode and the shared helpers unchanged.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.components.RivoAnimatedSection
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.InterfaceScreenThemeItem(
    prefs: PreferenceManager,
    scope: CoroutineScope,
    context: Context,
    themeMode: MutableState<String>,
    snackbarHostState: SnackbarHostState,
) {
    // delayMillis of 0L passes no delay to the animated section.
    RivoAnimatedSection(delayMillis = 0L) {
        // Writes to themeMode made inside the section reach the caller's state.
        InterfaceScreenThemeSection(
            prefs = prefs,
            scope = scope,
            context = context,
            themeMode = themeMode,
            snackbarHostState = snackbarHostState
        )


    }
}
