/*
 * Frames the dial pad search results in a full-width surface with 20dp rounded corners on the low
 * surface container colour, and hands every dependency unchanged to DialPadResultsContent to draw
 * the tiles inside.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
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

internal class DialPadResultsSurface(
    private val searchResults: State<List<Contact>>,
    private val navigator: DestinationsNavigator?,
    private val context: Context,
    private val telecomManager: TelecomManager,
    private val prefs: PreferenceManager,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val pendingSearchCallNumber: MutableState<String>,
    private val showSimPicker: MutableState<Boolean>
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called inside an
     * AnimatedVisibility content block, although the body uses nothing from that scope.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow
        ) {
            // A new DialPadResultsContent is built on each recomposition and invoked at once
            // through the trailing (); it only holds references, so the states it reads are the
            // same instances this class received.
            DialPadResultsContent(
                searchResults = searchResults,
                navigator = navigator,
                context = context,
                telecomManager = telecomManager,
                prefs = prefs,
                callPermissionLauncher = callPermissionLauncher,
                pendingSearchCallNumber = pendingSearchCallNumber,
                showSimPicker = showSimPicker
            )()
        }
    }
}
