/*
 * Shows a full-screen overlay with a card for editing a note tied to a contact name and phone
 * number, loading the text once through NoteManager.readNote. Tapping the backdrop, the close icon
 * or the Save & Close button runs the same sequence: write the current text through
 * NoteManager.writeNote, hide the card, wait 420 ms for the exit animation, then call onDismiss.
 * The card pops in with a spring scale and fade after a short delay. Its three sections then fade
 * and lift in one after another through CardElement. A hand-drawn blurred shadow replaces the
 * Surface's own shadow, and pressed buttons shrink with a spring.
 */
package com.evsavel.everdialer.by.svhp.controller

import android.graphics.BlurMaskFilter
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller decides what dismissal means. onDismiss is called from a coroutine only after the
 * note has been written and the card has had time to animate out.
 */
@Composable
fun FloatingNoteOverlay(
    contactName: String,
    phoneNumber: String,
    onDismiss: () -> Unit
) {
    val context    = LocalContext.current
    val scope      = rememberCoroutineScope()
    // The note is read once on first composition. The remember has no keys, so a recomposition
    // with a different contactName or phoneNumber keeps the old text. Holding it in a MutableState
    // makes each edit recompose the text field.
    val noteText   = remember { mutableStateOf(NoteManager.readNote(context, contactName, phoneNumber)) }
    var visible    by remember { mutableStateOf(false) }
    // visible starts false and flips after 40 ms, so AnimatedVisibility sees a false-to-true
    // change and plays its enter transition. If it started true, the card would appear without
    // animating.
    LaunchedEffect(Unit) { delay(40); visible = true }

    // Shadow color used by the blurred shadow drawn behind the card
    val shadowColor = Color.Black.copy(alpha = 0.22f).toArgb()

    // The backdrop fills the screen, and imePadding shrinks it above the keyboard so the centred
    // card stays visible. Its clickable handles taps outside the card. The card's own empty
    // clickable absorbs taps on the card so they never reach this handler.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .clickable {
                // The order is save, hide, wait. The 420 ms delay outlasts the longest exit spec
                // (scaleOut 380 ms, fadeOut 340 ms), so onDismiss does not cut the exit animation
                // short.
                scope.launch {
                NoteManager.writeNote(context, contactName, phoneNumber, noteText.value)
                visible = false
                delay(420)
                onDismiss()
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // On enter the card springs from 82% scale and fades in over 460 ms. On exit it shrinks to
        // 86% over 380 ms and fades over 340 ms.
        AnimatedVisibility(
            visible = visible,
            enter   = scaleIn(
                initialScale  = 0.82f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness    = Spring.StiffnessLow
                )
            ) + fadeIn(tween(460, easing = FastOutSlowInEasing)),
            exit    = scaleOut(targetScale = 0.86f, animationSpec = tween(380, easing = FastOutLinearInEasing)) +
                    fadeOut(tween(340, easing = FastOutLinearInEasing))
        ) {
            // Shape
            val cardShape = RoundedCornerShape(24.dp)


            // ── actual card ──────────────────────────────────────────────────
            Surface(
                modifier = Modifier
                    .fillMaxWidth(0.93f)
                    // ───────────────── soft blurred shadow, drawn before the clip so its
                    // pushed-down edge shows below the card
                    .drawBehind {
                        // The blur radius also serves as the inset of the shadow rectangle.
                        // ySpread pushes only its bottom edge lower, so the shadow shows mostly
                        // below the card.
                        val blur = 22.dp.toPx()
                        val ySpread = 8.dp.toPx()

                        drawIntoCanvas { canvas ->
                            val paint = Paint()
                            // asFrameworkPaint exposes the underlying android.graphics.Paint so a
                            // BlurMaskFilter can be attached.
                            paint.asFrameworkPaint().apply {
                                isAntiAlias = true
                                color = shadowColor                    // plain Android color int
                                maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                            }
                            // The rectangle is inset by the blur radius on every side so the soft
                            // edge spreads back out around the card's outline. For example, at
                            // density 2 (blur 44 px, ySpread 16 px) a 600×400 px card gives a
                            // rectangle from (44,44) to (556,372).
                            val l = blur
                            val t = blur
                            val r = size.width - blur
                            val b = size.height - blur + ySpread
                            canvas.drawRoundRect(
                                l, t, r, b,
                                24.dp.toPx(), 24.dp.toPx(),
                                paint
                            )
                        }
                    }
                    .clip(cardShape)
                    .clickable(onClick = {}),
                shape = cardShape,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                tonalElevation  = 2.dp,
                shadowElevation = 0.dp
            ) {
                // ── Elements stagger in ───────────────────────────────────
                Column(
                    modifier = Modifier
                        .padding(20.dp)
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // ── 1. Header ─────────────────────────────────────────
                    CardElement(index = 0) {
                        // SpaceBetween keeps the name block on the left and the close button on
                        // the right.
                        Row(
                            modifier          = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the text column all width left over after the close
                            // button, so long names wrap instead of pushing the button off the
                            // card.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text       = contactName,
                                    style      = MaterialTheme.typography.titleMedium,
                                    color      = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.Bold
                                )
                                // The number line is skipped entirely for an empty phoneNumber, so
                                // no blank row takes up space.
                                if (phoneNumber.isNotEmpty()) {
                                    Text(
                                        text = phoneNumber,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }

                            // This is the same save, hide, wait, dismiss sequence as the backdrop
                            // tap, wrapped in the springy icon button.
                            SpringIconButton(onClick = {
                                scope.launch {
                                    NoteManager.writeNote(context, contactName, phoneNumber, noteText.value)
                                    visible = false
                                    delay(420)
                                    onDismiss()
                                }
                            }) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Close",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }

                    // ── 2. Text field ─────────────────────────────────────
                    CardElement(index = 1) {
                        // Edits go straight into noteText and are only written out on one of the
                        // three dismiss paths. Height is bounded to 90–240 dp and the field shows
                        // 3 to 9 lines.
                        OutlinedTextField(
                            value         = noteText.value,
                            onValueChange = { noteText.value = it },
                            modifier      = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 90.dp, max = 240.dp),
                            placeholder   = { Text("Write your note here...") },
                            maxLines      = 9,
                            minLines      = 3,
                            shape         = RoundedCornerShape(14.dp)
                        )
                    }

                    // ── 3. Button ─────────────────────────────────────────
                    CardElement(index = 2) {
                        // This interaction source is shared with the Button so its presses drive
                        // the scale below.
                        val btnInteract = remember { MutableInteractionSource() }
                        val btnPressed  by btnInteract.collectIsPressedAsState()
                        // The button scales to 91% while pressed and springs back on release.
                        // Because it is applied through graphicsLayer, it changes only drawing,
                        // not the row's layout.
                        val btnScale by animateFloatAsState(
                            targetValue   = if (btnPressed) 0.91f else 1f,
                            animationSpec = spring(
                                dampingRatio = Spring.DampingRatioMediumBouncy,
                                stiffness    = Spring.StiffnessMedium
                            ), label = "btnScale"
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        )
                        {
                            // This is the same save, hide, wait, dismiss sequence as the other two
                            // paths.
                            Button(
                                onClick = {
                                    scope.launch {
                                    NoteManager.writeNote(context, contactName, phoneNumber, noteText.value)
                                    visible = false
                                    delay(420)
                                    onDismiss()
                                    }
                                },
                                modifier = Modifier.graphicsLayer(scaleX = btnScale, scaleY = btnScale),
                                shape             = RoundedCornerShape(12.dp),
                                interactionSource = btnInteract
                            ) { Text("Save & Close") }
                        }
                    }
                }
            }
        }
    }
}

// ── Per-element fade + lift ───────────────────────────────────────────────────
@Composable
private fun CardElement(
    index      : Int,
    content    : @Composable BoxScope.() -> Unit
) {
    // Each section starts hidden and shows after index × 65 ms + 160 ms, counted from when it
    // enters composition. Indices 0, 1 and 2 therefore appear at 160, 225 and 290 ms, so the
    // header leads.
    var show by remember { mutableStateOf(false) }
    // Each element starts a bit later than the previous one
    LaunchedEffect(Unit) { delay(index * 65L + 160L); show = true }

    // Opacity goes from 0 to 1 over 380 ms.
    val alpha by animateFloatAsState(
        targetValue   = if (show) 1f else 0f,
        animationSpec = tween(380, easing = FastOutSlowInEasing),
        label         = "ceAlpha$index"
    )
    // The offset starts 20 px below its place (pixels, not dp) and settles to 0 over 420 ms,
    // slightly after the fade finishes.
    val liftY by animateFloatAsState(
        targetValue   = if (show) 0f else 20f,
        animationSpec = tween(420, easing = FastOutSlowInEasing),
        label         = "ceY$index"
    )
    // Alpha and translation are applied in the graphics layer. The layout position never moves, so
    // the column's 14 dp spacing stays fixed while sections animate.
    Box(
        modifier         = Modifier
            .fillMaxWidth()
            .graphicsLayer(alpha = alpha, translationY = liftY),
        contentAlignment = Alignment.TopStart,
        content          = content
    )
}
/**
 * An IconButton that shrinks to 78% while pressed and springs back on release.
 */
@Composable
private fun SpringIconButton(
    onClick : () -> Unit,
    content : @Composable () -> Unit
) {
    // The same source is given to IconButton and read for its pressed state, so only presses on
    // this button change its scale.
    val src     = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue   = if (pressed) 0.78f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness    = Spring.StiffnessMedium
        ), label = "sibScale"
    )
    IconButton(
        onClick           = onClick,
        modifier          = Modifier.graphicsLayer(scaleX = scale, scaleY = scale),
        interactionSource = src
    ) { content() }
}
