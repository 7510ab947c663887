/*
 * Shows the selection checkbox on a small circular backdrop, as a composable that takes an
 * AnimatedVisibilityScope so it can serve as animated-visibility content. The scope is accepted
 * but never read.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FavoriteContactCardSurfaceContent(
    private val isSelected: Boolean,
    private val onSelectToggle: () -> Unit,
) : @Composable ((AnimatedVisibilityScope) -> Unit) {
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // The backdrop is the theme's surface colour at 85% opacity, so whatever lies behind shows
        // through slightly. It is flat and borderless, and both sizes are 28dp, so the checkbox
        // fills the circle. A new checkbox object is built and invoked on each composition.
        Surface(
            modifier = Modifier.size(28.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null,
            content = { FavoriteContactCardCheckboxContent(isSelected, onSelectToggle)() }
        )
    }
}
