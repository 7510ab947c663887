/*
 * Turns the call screen's biometric prompt results into shared Compose state changes. Success
 * unlocks the call, lifts the screen gate, hides the prompt and runs the action tapped before
 * unlocking; an error goes through onBiometricFail.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState

class BiometricUnlockCallback(
	private val callBiometricUnlocked: MutableState<Boolean>,
	private val biometricGatesScreen: MutableState<Boolean>,
	private val showCallBiometricUnlock: MutableState<Boolean>,
	private val pendingAction: MutableState<(() -> Unit)?>,
) : BiometricPrompt.AuthenticationCallback() {
	override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
		callBiometricUnlocked.value = true
		biometricGatesScreen.value = false
		showCallBiometricUnlock.value = false
		// Runs before clearing, so the stored action fires once.
		pendingAction.value?.invoke()
		pendingAction.value = null
	}

	override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
		onBiometricFail(showCallBiometricUnlock, pendingAction)
	}

	/**
	 * An unrecognised biometric keeps the prompt open for another try, so no state changes.
	 */
	override fun onAuthenticationFailed() = Unit
}

/** Gives up on one unlock attempt: the prompt closes and the tapped action is dropped; the screen stays locked. */
internal fun onBiometricFail(showCallBiometricUnlock: MutableState<Boolean>, pendingAction: MutableState<(() -> Unit)?>) {
	showCallBiometricUnlock.value = false
	pendingAction.value = null
}
