/*
 * Shows a round action button with a menu stacked above it, both driven by the caller's
 * fabExpanded state. Tapping the button flips that state, which shows or hides the menu with a
 * fade-and-scale animation and turns the button's icon by 45 degrees. addMode and showAddSheet are
 * not read here; they are only passed on to FakeCallAddMenu.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp

// ─────────────────────── FAB cluster ───────────────────────

internal class FakeCallAddFab(private val fabExpanded: MutableState<Boolean>, private val addMode: MutableState<AddMode?>, private val showAddSheet: MutableState<Boolean>) {
@Composable
operator fun invoke(
) {
    // End alignment keeps the narrower menu flush with the button's right edge, with a 10dp gap
    // between them.
    Column(
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // TransformOrigin(1f, 1f) is the bottom-right corner, so the menu grows out of and shrinks
        // back toward the button, scaling between 0.7 and 1.
        AnimatedVisibility(
            visible = fabExpanded.value,
            enter = fadeIn(initialAlpha = 0f) +
                    scaleIn(initialScale = 0.7f, transformOrigin = TransformOrigin(1f, 1f)),
            exit = fadeOut(targetAlpha = 0f) +
                    scaleOut(targetScale = 0.7f, transformOrigin = TransformOrigin(1f, 1f)),
        ) {
            // A new FakeCallAddMenu is built on each recomposition and given the
            // AnimatedVisibility scope as its argument.
            FakeCallAddMenu(fabExpanded, addMode, showAddSheet)(this)
        }

        // The angle moves between 0 and 45 degrees. The no-bounce spring stops the turn from
        // overshooting past 45 before it settles.
        val rotation by animateFloatAsState(
            targetValue = if (fabExpanded.value) 45f else 0f,
            animationSpec = spring(
                dampingRatio  = Spring.DampingRatioNoBouncy,
                stiffness     = Spring.StiffnessMediumLow,
            ),
            label = "fabRotation",
        )

        // The click toggles the state, so a second tap collapses the menu again.
        FloatingActionButton(
            onClick = { fabExpanded.value = !fabExpanded.value },
            modifier = Modifier.size(56.dp),
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ) {
            FakeCallAddFabIcon(rotation)
        }
    }
}
}
