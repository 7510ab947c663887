/*
 * Holds the dial pad's inputs and, when invoked, lays out a small top gap and then a
 * width-constrained box that builds a DialPadSurfaceContent from those same inputs and draws it.
 * The number, overflow menu, fake call sheet, pending search call number and SIM picker
 * MutableState values are passed through as the same objects. Any writes the surface makes to them
 * therefore land in the caller's state. The surface is invoked with the box's own scope rather
 * than the AnimatedVisibilityScope passed in.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.media.SoundPool
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

/**
 * Each constructor value is kept only to be handed to DialPadSurfaceContent. Plain values such as
 * screenHeight or fakeCallInContextMenu are fixed for an instance, while the state holders let
 * their contents change without building a new one.
 */
internal class DialPadAnimatedContent(
    private val screenHeight: Float,
    private val haptic: HapticFeedback,
    private val numberState: MutableState<String>,
    private val showOverflowMenuState: MutableState<Boolean>,
    private val clipboard: ClipboardManager,
    private val fakeCallInContextMenu: Boolean,
    private val showFakeCallSheetState: MutableState<Boolean>,
    private val soundPool: SoundPool,
    private val context: Context,
    private val telecomManager: TelecomManager,
    private val prefs: PreferenceManager,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val settingsState: State<Int>,
    private val pendingSearchCallNumberState: MutableState<String>,
    private val showSimPickerState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The 4dp spacer sits ahead of the box, whose own 4dp top padding follows it. In a
        // vertical parent that leaves 8dp between the previous element and the pad.
        Spacer(Modifier.height(4.dp))

        // BoxWithConstraints gives DialPadSurfaceContent the measured width after the 12dp side
        // padding, so the pad sizes from what is left, not the full screen.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
            // A new DialPadSurfaceContent is built each time this box recomposes, for example when
            // its constraints change. It is invoked with the box scope, so it can read the current
            // maximum width.
            DialPadSurfaceContent(
                screenHeight = screenHeight,
                haptic = haptic,
                numberState = numberState,
                showOverflowMenuState = showOverflowMenuState,
                clipboard = clipboard,
                fakeCallInContextMenu = fakeCallInContextMenu,
                showFakeCallSheetState = showFakeCallSheetState,
                soundPool = soundPool,
                context = context,
                telecomManager = telecomManager,
                prefs = prefs,
                callPermissionLauncher = callPermissionLauncher,
                settingsState = settingsState,
                pendingSearchCallNumberState = pendingSearchCallNumberState,
                showSimPickerState = showSimPickerState
            ).invoke(this)
        }
    }
}
