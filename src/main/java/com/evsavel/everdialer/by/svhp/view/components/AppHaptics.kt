package com.evsavel.everdialer.by.svhp.view.components

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import kotlinx.coroutines.flow.drop
import org.koin.compose.koinInject

/** One vibration tick: "light", "medium", "strong" map to the predefined effects, "custom" to a 20 ms shot at [customIntensity]. */
fun performAppHaptic(context: Context, strength: String, customIntensity: Float) {
    // VibratorManager exists from API 31; older releases use the deprecated VIBRATOR_SERVICE.
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
    // Without a vibrator this is a no-op.
    if (!vibrator.hasVibrator()) return
    val effect = when {
        // Maps 0..1 to amplitude 1..255, so 0.5 gives 127. Zero is raised to 1, because
        // createOneShot rejects an amplitude of 0.
        strength == "custom" ->
            VibrationEffect.createOneShot(20, (customIntensity * 255).toInt().coerceIn(1, 255))
        // Predefined effects need API 29. Below that, 10, 20 or 35 ms shots at default amplitude
        // stand in.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> VibrationEffect.createPredefined(
            when (strength) {
                "medium" -> VibrationEffect.EFFECT_CLICK
                "strong" -> VibrationEffect.EFFECT_HEAVY_CLICK
                else -> VibrationEffect.EFFECT_TICK
            }
        )
        else -> VibrationEffect.createOneShot(
            when (strength) { "medium" -> 20L; "strong" -> 35L; else -> 10L },
            VibrationEffect.DEFAULT_AMPLITUDE,
        )
    }
    vibrator.vibrate(effect)
}

/** One tick per item scrolled past while the user scrolls, if app haptics are on. */
@Composable
fun ScrollHapticsEffect(listState: LazyListState) {
    val context = LocalContext.current
    val prefs = koinInject<PreferenceManager>()
    LaunchedEffect(listState) {
        // drop(1) skips the index read at launch, so showing the list does not tick.
        snapshotFlow { listState.firstVisibleItemIndex }.drop(1).collect {
            // Ticks only while a scroll is in progress. Preferences are read on each tick, so
            // setting changes apply at once.
            if (listState.isScrollInProgress && prefs.getBoolean("app_haptics_enabled", true)) {
                performAppHaptic(
                    context,
                    prefs.getString("app_haptics_strength", "light") ?: "light",
                    prefs.getFloat("haptics_custom_intensity", 0.5f),
                )
            }
        }
    }
}
