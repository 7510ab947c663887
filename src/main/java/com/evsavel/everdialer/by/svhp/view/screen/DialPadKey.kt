/*
 * Draws one rounded dial-pad key with its digit and optional letters, sized by keyWidth and
 * keyHeight, with text scaled by scale. Tap and long press both go through the one press lambda,
 * so the tone check, the haptic tick and the callback run in the same order for either gesture.
 * The tone is loaded into the caller's SoundPool once per pool.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.evsavel.everdialer.by.svhp.R

// One dial-pad key: plays the key tone (unless the ringer is silenced), gives a haptic tick, then
// reports its digit. A long press on "0" enters "+".
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DialPadKey(
    digit: String,
    letters: String,
    soundPool: SoundPool,
    context: Context,
    onDigitClick: (String) -> Unit,
    keyWidth: Dp,
    keyHeight: Dp,
    scale: Float
) {
    val haptic = LocalHapticFeedback.current
    // load returns a sound ID at once, and remembering it per pool keeps recompositions from
    // loading the tone again.
    val soundId = remember(soundPool) { soundPool.load(context, R.raw.dtmf_tone, 1) }
    // The tone plays only in RINGER_MODE_NORMAL. Vibrate mode, silent mode or a null AudioManager
    // skip the tone, but the haptic tick and the callback still run.
    val press = { entered: String ->
        if (context.getSystemService(AudioManager::class.java)?.ringerMode == AudioManager.RINGER_MODE_NORMAL)
            soundPool.play(soundId, 0.7f, 0.7f, 1, 0, 1f)
        haptic.performHapticFeedback(HapticFeedbackType.VirtualKey)
        onDigitClick(entered)
    }
    // onLongClick is null for every key except "0", so the other keys react to taps only.
    Box(
        Modifier
            .size(keyWidth, keyHeight)
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .combinedClickable(onLongClick = if (digit == "0") ({ press("+") }) else null, onClick = { press(digit) }),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Text sizes are base sizes times scale: at 0.9 the digit is 25.2 sp and the letters
            // 9.9 sp.
            Text(digit, fontSize = (28 * scale).sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface)
            // With an empty letters string the digit stands alone in the column.
            if (letters.isNotEmpty()) Text(letters, fontSize = (11 * scale).sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
