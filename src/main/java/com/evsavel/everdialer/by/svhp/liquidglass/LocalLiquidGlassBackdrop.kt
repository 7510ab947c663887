package com.evsavel.everdialer.by.svhp.liquidglass

import androidx.compose.runtime.staticCompositionLocalOf
import com.kyant.backdrop.backdrops.LayerBackdrop

/**
 * The shell's backdrop layer for liquid-glass elements (a [com.kyant.backdrop.Backdrop]); null
 * outside the main shell, where glass elements fall back to their plain look.
 */
val LocalLiquidGlassBackdrop = staticCompositionLocalOf<LayerBackdrop?> { null }
