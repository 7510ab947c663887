/*
 * Renders a centered Bluetooth button for an in-call screen and switches the call's audio route
 * when it is tapped. The Bluetooth state and colors are fixed when the class is built. Invoking it
 * inside an animated-visibility scope draws a padded row holding an AnimatedCallButton, whose
 * icon, active flag and click target all follow that one state.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.telecom.CallAudioState
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallService

/**
 * The properties are immutable, so showing a new route state needs a new instance.
 */
class BluetoothToggleContent(
    private val isBluetoothActive: Boolean,
    private val controlBtnColor: Color,
    private val controlBtnActiveColor: Color,
    private val controlBtnFg: Color,
    private val controlBtnActiveFg: Color
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            val icon = if (isBluetoothActive) Icons.Filled.Bluetooth else Icons.Filled.BluetoothDisabled

            // Toggles the audio route between earpiece and Bluetooth
            val onClick = remember(isBluetoothActive) {
                {
                    // The click picks the opposite of the captured state: true goes to the
                    // earpiece and false to Bluetooth. The remember key rebuilds this lambda
                    // whenever that state changes.
                    if (isBluetoothActive) CallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE)
                    else CallService.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH)
                }
            }

            // The label is fixed, and isActive reuses the same flag that picks the icon.
            AnimatedCallButton(
                icon = icon,
                label = "Bluetooth",
                isActive = isBluetoothActive,
                controlBtnColor = controlBtnColor,
                controlBtnActiveColor = controlBtnActiveColor,
                controlBtnFg = controlBtnFg,
                controlBtnActiveFg = controlBtnActiveFg,
                onClick = onClick
            )
        }
    }
}
