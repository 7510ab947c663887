/*
 * Renders a circular dial-pad action button whose container has one of three looks. It shows a
 * backdrop lens when liquidGlass is on and a backdrop is supplied, a 75% alpha fill when only blur
 * is on, and the plain containerColor otherwise. One MutableInteractionSource feeds both the
 * ripple and the press-scale spring. Every tap gives a haptic tick before onClick runs, while a
 * long press calls onLongPress directly, and a null onLongPress leaves the button with no
 * long-press action.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.colorControls
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.highlight.Highlight

// Round (or pill, when wider than tall) dial-pad action button with a pressed-scale spring.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DialerActionExpressive(
    onClick: () -> Unit,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    enabled: Boolean = true,
    onLongPress: (() -> Unit)? = null,
    backdrop: Backdrop? = null,
    liquidGlass: Boolean = false,
    blur: Boolean = false
) {
    val haptic = LocalHapticFeedback.current
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The scale springs to 0.88 while pressed and back to 1 on release. Medium-bouncy damping lets
    // it overshoot slightly on the way back.
    val scale by animateFloatAsState(
        if (pressed) 0.88f else 1f,
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "actionScale"
    )
    // Liquid glass draws the backdrop behind a transparent container; blur only lightens the container.
    val glass = if (liquidGlass) backdrop else null
    // graphicsLayer comes first, so the press scale applies to the backdrop, background, ripple
    // and icon together. With glass the background is transparent so the backdrop shows through.
    // liquidGlass without a backdrop falls back to the blur or solid fill. enabled = false blocks
    // both tap and long press.
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .then(
                if (glass != null) Modifier.drawBackdrop(
                    backdrop = glass,
                    shape = { CircleShape },
                    effects = {
                        colorControls(-0.15f)
                        lens(24.dp.toPx(), 32.dp.toPx())
                    },
                    highlight = { Highlight.Default }
                ) else Modifier
            )
            .clip(CircleShape)
            .background(if (glass != null) Color.Transparent else if (blur) containerColor.copy(alpha = 0.75f) else containerColor)
            .combinedClickable(
                interactionSource = interaction,
                indication = ripple(),
                enabled = enabled,
                onLongClick = onLongPress,
                onClick = { haptic.performHapticFeedback(HapticFeedbackType.VirtualKey); onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon is tinted with contentColor whichever container look is used.
        Icon(icon, contentDescription = contentDescription, tint = contentColor)
    }
}
