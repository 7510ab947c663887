/*
 * Plays the decline-button flash: a 260 ms ease toward 1, same timing as the answer flash.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateDeclineFlash(declineFlash: Animatable<Float, AnimationVector1D>) {
	// Suspends the caller until done or cancelled.
	declineFlash.animateTo(
		targetValue = 1f,
		animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing),
	)
}
