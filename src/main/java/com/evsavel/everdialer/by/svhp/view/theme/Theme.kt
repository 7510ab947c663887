/*
 * Supplies the app's Material theme. It starts from the system colour scheme, optionally swaps in
 * a user-chosen primary colour with derived companion colours, and optionally applies a user font
 * file to every text style. Both choices are reread from PreferenceManager whenever its
 * settingsChanged flow emits, so a change made in settings restyles the app without a restart. The
 * file also holds a process-wide landscape flag that is set through setLandscapeMode.
 */
package com.evsavel.everdialer.by.svhp.view.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.koin.compose.koinInject
import java.io.File

/** Last orientation the shell was composed in; a plain var, since it is written during composition. */
internal var isLandscapeMode: Boolean = false
    /**
     * Code inside the module can read the flag, but writes go only through setLandscapeMode.
     */
    private set

fun setLandscapeMode(isLandscape: Boolean) {
    isLandscapeMode = isLandscape
}

/**
 * App theme: the system (dynamic on API 31+) scheme, with the primary colour replaced by
 * `custom_primary_color` (ARGB, 0 = none) and every text style set in the font file at
 * `custom_font_path` (ignored when it cannot be loaded).
 */
@Composable
fun Rivo4Theme(content: @Composable () -> Unit) {
    val prefs = koinInject<PreferenceManager>()
    // This value is used only as a key: each new value makes the remembered reads below run again.
    val settings by prefs.settingsChanged.collectAsState()
    val dark = isSystemInDarkTheme()
    val context = LocalContext.current
    val customPrimary = remember(settings) { prefs.getInt("custom_primary_color", 0) }
    val fontPath = remember(settings) { prefs.getString("custom_font_path", null) }

    val base = when {
        // On API 31 and later the scheme follows the wallpaper colours; below that, the Material
        // defaults are used.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    val colorScheme = if (customPrimary != 0) base.withPrimary(Color(customPrimary), dark) else base
    // The font file is loaded only when the path changes, and a null path or a failed load gives
    // the default Typography.
    val typography = remember(fontPath) { fontPath?.let(::loadFontFamily)?.let(Typography()::withFont) ?: Typography() }
    MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}

private fun ColorScheme.withPrimary(primary: Color, dark: Boolean): ColorScheme {
    // The container colour is the primary blended 60% toward black in dark mode or 75% toward
    // white in light mode, which gives a softer shade in each.
    val container = lerp(primary, if (dark) Color.Black else Color.White, if (dark) 0.6f else 0.75f)
    // The text colour is chosen by luminance, so pure red, with a luminance of about 0.21, gets
    // white text.
    fun on(c: Color) = if (c.luminance() > 0.5f) Color.Black else Color.White
    return copy(primary = primary, onPrimary = on(primary), primaryContainer = container, onPrimaryContainer = on(container))
}

/**
 * Any exception while reading the file yields null, as does a path that is not a regular file.
 */
private fun loadFontFamily(path: String): FontFamily? = runCatching {
    val file = File(path)
    if (!file.isFile) return null
    FontFamily(androidx.compose.ui.text.font.Typeface(android.graphics.Typeface.createFromFile(file)))
}.getOrNull()

/**
 * Sets the font family on all fifteen Material 3 styles and keeps their sizes and weights.
 */
private fun Typography.withFont(font: FontFamily): Typography {
    fun TextStyle.f() = copy(fontFamily = font)
    return copy(
        displayLarge = displayLarge.f(), displayMedium = displayMedium.f(), displaySmall = displaySmall.f(),
        headlineLarge = headlineLarge.f(), headlineMedium = headlineMedium.f(), headlineSmall = headlineSmall.f(),
        titleLarge = titleLarge.f(), titleMedium = titleMedium.f(), titleSmall = titleSmall.f(),
        bodyLarge = bodyLarge.f(), bodyMedium = bodyMedium.f(), bodySmall = bodySmall.f(),
        labelLarge = labelLarge.f(), labelMedium = labelMedium.f(), labelSmall = labelSmall.f(),
    )
}
