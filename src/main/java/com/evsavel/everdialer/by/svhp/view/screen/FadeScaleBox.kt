package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics

// Fades and scales its content in and out while keeping its slot in the layout; hidden content
// takes no touches and is left out of the semantics tree.
@Composable
internal fun FadeScaleBox(visible: Boolean, content: @Composable () -> Unit) {
    val t by animateFloatAsState(if (visible) 1f else 0f, label = "fadeScale")
    // Scale runs from 0.6 hidden to 1 shown; halfway, t = 0.5 gives 0.8.
    Box(
        Modifier
            .graphicsLayer { alpha = t; scaleX = 0.6f + 0.4f * t; scaleY = 0.6f + 0.4f * t }
            .then(if (visible) Modifier else Modifier.clearAndSetSemantics { })
    ) {
        content()
        // Drawn over the content and consuming every pointer event, so hidden content never
        // receives a touch.
        if (!visible) Box(Modifier.matchParentSize().pointerInput(Unit) {
            awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } }
        })
    }
}
