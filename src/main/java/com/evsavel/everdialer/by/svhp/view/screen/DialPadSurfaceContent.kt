/*
 * Sizes the dial pad to the space it is given and hands its contents to DialPadFooterContent. It
 * scales the maximum width from the enclosing BoxWithConstraintsScope and the screenHeight given
 * at construction separately, then keeps the smaller factor so the keypad fits in both directions.
 * Every other constructor value, including the shared mutable states, passes unchanged to
 * DialPadFooterContent. That content is built and invoked inside the Surface.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.media.SoundPool
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

// Adaptive keypad surface; key sizes respond to available width and height.
internal class DialPadSurfaceContent(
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
    private val showSimPickerState: MutableState<Boolean>,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(withConstraintsScope: BoxWithConstraintsScope) {
        // Width is measured against a 360 baseline and clamped to 0.60–1.40. For example, 300
        // gives 0.833, and 600 is capped at 1.40.
        val widthScale =
            (withConstraintsScope.maxWidth.value / 360f).coerceIn(0.60f, 1.40f)
        // 64 and 24 are subtracted before scaling, and the result never drops below 200, so a very
        // short screen still yields a positive height.
        val availableKeypadHeight =
            (screenHeight - 64f - 24f)
                .coerceAtLeast(200f)
        // Height is measured against 440 and clamped to 0.55–1.40. A screenHeight of 700 leaves
        // 612, which gives about 1.39.
        val heightScale = (availableKeypadHeight / 440f).coerceIn(0.55f, 1.40f)
        // The tighter dimension decides: a width factor of 0.833 and a height factor of 1.39 give
        // 0.833.
        val scale = minOf(widthScale, heightScale)
        // All key, call-button and spacing sizes derive from the same scale, so their proportions stay
        // fixed at any size.
        val keyWidth = (100 * scale)
        val keyHeight = (68 * scale)
        val actionSize = (64 * scale)
        // With a scale of 0.833, a key is about 83 by 57 and the call button about 90 by 60.
        val callButtonWidth = (108 * scale)
        val callButtonHeight = (72 * scale)
        val rowSpacing = (8 * scale)
        // The scaled sizes stay plain Float values rather than Dp. The footer content object is
        // rebuilt and invoked each time the Surface content composes.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(32.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
            content = { DialPadFooterContent(
                scale,
                rowSpacing,
                haptic,
                numberState,
                showOverflowMenuState,
                clipboard,
                fakeCallInContextMenu,
                showFakeCallSheetState,
                soundPool,
                context,
                keyWidth,
                keyHeight,
                callButtonWidth,
                callButtonHeight,
                telecomManager,
                prefs,
                callPermissionLauncher,
                actionSize,
                settingsState,
                pendingSearchCallNumberState,
                showSimPickerState
            )() }
        )
    }
}
