package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Fade, scale and slide in after [delayMillis]. The progress lives in remembered state, so an item
 * composed again when scrolled back into view plays the entrance again. graphicsLayer keeps the
 * item's size while it is invisible.
 */
@Composable
private fun Entrance(delayMillis: Long, durationMillis: Int, minScale: Float, modifier: Modifier, content: @Composable () -> Unit) {
    // Progress starts at 0, so the item is invisible until the delay has passed.
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so it runs once per entry into composition; changing the delay or duration
    // later does not restart it.
    LaunchedEffect(Unit) {
        delay(delayMillis)
        progress.animateTo(1f, tween(durationMillis))
    }
    Box(
        modifier.graphicsLayer {
            val p = progress.value
            alpha = p
            // Scale goes from minScale to 1 as p goes from 0 to 1: with 0.92 at p 0.5 it is 0.96.
            // RivoAnimatedSection passes 1, so it only fades and slides.
            scaleX = minScale + (1f - minScale) * p
            scaleY = scaleX
            // Starts 24 dp below its place and rises into it.
            translationY = (1f - p) * 24.dp.toPx()
        }
    ) { content() }
}

@Composable
fun RivoScrollAnimatedItem(delayMillis: Long = 0L, content: @Composable () -> Unit) =
    Entrance(delayMillis, 300, 0.92f, Modifier, content)

@Composable
fun RivoAnimatedSection(delayMillis: Long = 0L, modifier: Modifier? = null, content: @Composable () -> Unit) =
    Entrance(delayMillis, 350, 1f, modifier ?: Modifier, content)
