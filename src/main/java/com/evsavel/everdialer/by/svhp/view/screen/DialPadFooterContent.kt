/*
 * Builds the lower half of a dialer screen as a callable composable. It has a number display that
 * opens an overflow menu on long press, a 4x3 keypad, and an action row with add-contact, call and
 * backspace. The display, keypad, menu content and both side actions all read or write the one
 * `number` MutableState, so each edit shows everywhere on the next recomposition. The call
 * button's styling flags are re-read from preferences only when `settingsState` changes. Tapping
 * it passes the current number to `initiateCall` together with the pending-number and SIM-picker
 * states.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.media.SoundPool
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.liquidglass.LocalLiquidGlassBackdrop
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu

/**
 * Owns no state of its own: every MutableState comes from the caller. The Float sizes are plain dp
 * amounts, converted with `.dp` where they are used.
 */
class DialPadFooterContent(
    private val scaleFactor: Float,
    private val keySpacing: Float,
    private val haptic: HapticFeedback,
    private val number: MutableState<String>,
    private val showOverflowMenu: MutableState<Boolean>,
    private val clipboard: ClipboardManager,
    private val fakeCallInContextMenu: Boolean,
    private val showFakeCallSheet: MutableState<Boolean>,
    private val soundPool: SoundPool,
    private val context: Context,
    private val keyWidth: Float,
    private val keyHeight: Float,
    private val callW: Float,
    private val callH: Float,
    private val telecomManager: TelecomManager,
    private val prefs: PreferenceManager,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val actionSize: Float,
    private val settingsState: State<Int>,
    private val pendingSearchCallNumber: MutableState<String>,
    private val showSimPicker: MutableState<Boolean>
) {
    /**
     * Calling an instance like a function composes the footer, so it must run inside a composition
     * because it reads MaterialTheme and CompositionLocals.
     */
    @Composable
    operator fun invoke() {
    // Vertical padding scales with `scaleFactor` but is clamped to 6..16. For example, a scale of
    // 0.5 gives 8dp, 0.3 gives 4.8 raised to 6, and 1.2 gives 19.2 capped at 16.
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = (16f * scaleFactor).coerceIn(6f, 16f).dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(keySpacing.dp)
    ) {

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // While empty, the display keeps a 64dp minimum height so it does not collapse.
                // `animateContentSize` springs as the text grows. The click handler is empty, so
                // only a long press acts: it fires haptic feedback and sets the flag that opens
                // the menu below.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = if (number.value.isEmpty()) 64.dp else 0.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (number.value.isNotEmpty()) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f) else MaterialTheme.colorScheme.surfaceContainerLow)
                        .animateContentSize(animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
                        .combinedClickable(
                            onClick = { },
                            onLongClick = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                showOverflowMenu.value = true
                            }
                        )
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Font size is 36 for up to 11 characters and 28 beyond that, times
                    // `scaleFactor`, clamped to 18..40 and truncated. For example, 12 characters
                    // at scale 0.9 gives 25.2, which becomes 25.
                    DialpadNumberDisplay(number.value, ((if (number.value.length > 11) 28 else 36) * scaleFactor).coerceIn(18f, 40f).toInt())
                }

                // Dismissing clears the same flag the long press sets. The menu content is built
                // as an object and then invoked with the menu's own scope as the receiver.
                RivoDropdownMenu(
                    expanded = showOverflowMenu.value,
                    onDismissRequest = { showOverflowMenu.value = false },
                    content = {
                        DialPadOverflowMenuContent(clipboard, fakeCallInContextMenu, number, showOverflowMenu, showFakeCallSheet)(this)
                    }
                )
            }
        }

        val dialpadRows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("*", "0", "#"))
        // Only digit keys have entries; `*` and `#` get an empty label through the `?:` fallback
        // at the key call.
        val subLabels = mapOf("1" to "   ", "2" to "ABC", "3" to "DEF", "4" to "GHI", "5" to "JKL", "6" to "MNO", "7" to "PQRS", "8" to "TUV", "9" to "WXYZ", "0" to "+")

        dialpadRows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each key remembers its own lambda, keyed on `context`. The lambda reads
                // `number.value` when it is called, so it never works on a stale number even
                // though it is not re-created.
                row.forEach { key ->
                    val digitInput = remember(context) {
                        { digit: String ->
                            number.value += digit
                            // The whole accumulated string, not just the new digit, is checked
                            // after each append. When the check returns true, the number is
                            // cleared.
                            if (processSecretCodeIfNeeded(context, number.value)) number.value = ""
                        }
                    }
                    DialPadKey(
                        digit = key,
                        letters = subLabels[key] ?: "",
                        soundPool = soundPool,
                        context = context,
                        onDigitClick = digitInput,
                        keyWidth = keyWidth.dp,
                        keyHeight = keyHeight.dp,
                        scale = scaleFactor
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Add-contact and backspace are shown only while a number is entered. The
            // call button between them is always present, and SpaceBetween keeps it centered.
            FadeScaleBox(number.value.isNotEmpty()) {
                // The action object is built and invoked on every recomposition, and it shares the
                // number state with the rest of the footer.
                AddContactAction(context = context, actionSize = actionSize.dp, numberState = number)()
            }

            val backdrop = LocalLiquidGlassBackdrop.current
            // Reading `.value` here subscribes this composable to settings changes. A new stamp
            // triggers recomposition, and that recomputes both remembered flags.
            val settingsStamp = settingsState.value
            // Preferences are re-read whenever the settings state changes
            val isLgCall = remember(settingsStamp) { prefs.getBoolean("liquid_glass_ui", false) && prefs.getBoolean("lg_dialpad_call_button", false) }
            // Blur is applied only when the liquid-glass call button is off, so the two styles are
            // never both active.
            val isBlur = remember(settingsStamp) { prefs.getBoolean("blur_effects_ui", false) && prefs.getBoolean("blur_dialpad_call_button", false) && !isLgCall }

            // Tapping with an empty number does nothing. Because the number is read at tap time,
            // it does not need to be a remember key.
            val onCallClick = remember(context, telecomManager, prefs, callPermissionLauncher) {
                { if (number.value.isNotEmpty()) initiateCall(context, callPermissionLauncher, telecomManager, prefs, pendingSearchCallNumber, showSimPicker, number.value) }
            }

            // `enabled` is fixed at true; the empty-number case is handled only by the guard
            // inside `onCallClick`.
            DialerActionExpressive(
                onClick = onCallClick,
                icon = Icons.Default.Call,
                contentDescription = "Call",
                containerColor = callGreen,
                modifier = Modifier.width(callW.dp).height(callH.dp),
                contentColor = Color.White,
                enabled = true,
                backdrop = backdrop,
                liquidGlass = isLgCall,
                blur = isBlur
            )
            // Backspace edits the shared number. Once the number becomes empty, both side actions
            // fade out, and the call button stays centered.
            FadeScaleBox(number.value.isNotEmpty()) {
                BackspaceAction(actionSize = actionSize.dp, numberState = number)()
            }
        }
    }
    }
}
