/*
 * Shows search results inside a padded card with rounded corners, and hands every parameter on
 * unchanged to SearchResultsColumn, which draws the tiles. It is an extension on
 * AnimatedVisibilityScope, so it can only be called from inside an AnimatedVisibility content
 * block, although it uses nothing from that scope itself.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * The two MutableState parameters belong to the caller and are neither read nor written here, so
 * whatever the call flow further down sets in them stays visible to that caller.
 */
@Composable
fun AnimatedVisibilityScope.SearchResultsAnimatedContent(
    searchResults: State<List<Contact>>,
    navigator: DestinationsNavigator?,
    context: Context,
    telecomManager: TelecomManager?,
    prefs: PreferenceManager,
    callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pendingSearchCallNumber: MutableState<String?>,
    showSimPicker: MutableState<Boolean>
) {
    // The 16dp horizontal padding insets the card from the screen edges, so the full-width surface
    // inside is 32dp narrower than the available width.
    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        // The 24dp corners and the theme's surfaceContainerLow colour frame the list, and the
        // column's own 8dp vertical padding sits inside this surface.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            // All call state is passed straight through unchanged.
            SearchResultsColumn(
                searchResults, navigator, context, telecomManager, prefs,
                callPermissionLauncher, pendingSearchCallNumber, showSimPicker
            )
        }
    }
}
