/*
 * Draws one entry of a lazy list of character pairs as text that springs into place the first time
 * it composes. Only the second character of each pair is shown. Offset, alpha and scale all key
 * off a single appeared flag. The flag starts false, and a one-shot effect flips it after the
 * first composition, so all three run from their entry values to rest. List placement and fade in
 * or out come from the separate animateItem modifier.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

internal class DialpadItemContent(
    private val items: List<Pair<Char, Char>>,
    private val easeOutExpo: CubicBezierEasing,
    private val textColor: Color,
    private val textStyle: TextStyle
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val (_, symbol) = items[index]

        // The remembered flag lives while the item stays in composition. An item scrolled out and
        // back starts again from false and replays the entry.
        var appeared by remember { mutableStateOf(false) }
        // With Unit as key the effect runs once per composition of the item, not on recomposition.
        LaunchedEffect(Unit) { appeared = true }

        // Starts 20dp low, and the 0.5 damping makes it overshoot above 0 before settling.
        val offsetY by animateDpAsState(
            targetValue = if (appeared) 0.dp else 20.dp,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
            label = "charOffY"
        )
        val alpha by animateFloatAsState(
            targetValue = if (appeared) 1f else 0f,
            animationSpec = tween(360, easing = easeOutExpo),
            label = "charAlpha"
        )
        // Grows from 0.55 to 1 on the same spring as the offset, so both settle together.
        val scale by animateFloatAsState(
            targetValue = if (appeared) 1f else 0.55f,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
            label = "charScale"
        )

        Text(
            text = symbol.toString(),
            modifier = with(scope) {
                // animateItem is only available inside LazyItemScope, which with(scope) supplies.
                Modifier.animateItem(
                    fadeInSpec = tween(360, easing = easeOutExpo),
                    placementSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
                    fadeOutSpec = tween(220)
                )
            }
                .offset(y = offsetY)
                .alpha(alpha)
                .scale(scale),
            color = textColor,
            style = textStyle
        )
    }
}
