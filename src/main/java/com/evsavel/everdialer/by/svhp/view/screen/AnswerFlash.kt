/*
 * Plays the answer-button flash as one 260 ms ease toward full value.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateAnswerFlash(answerFlash: Animatable<Float, AnimationVector1D>) {
	// Suspends until the value reaches 1 and leaves it there; nothing here resets it.
	answerFlash.animateTo(
		targetValue = 1f,
		animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing),
	)
}
