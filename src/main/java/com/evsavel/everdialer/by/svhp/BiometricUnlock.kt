/*
 * With no biometric type set or app lock off, the app unlocks at once. For the "system" type, it
 * shows a BiometricPrompt whose callback receives the unlock state.
 */
package com.evsavel.everdialer.by.svhp

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal fun unlockWithBiometric(
    biometricType: String,
    appLockEnabled: Boolean,
    activity: MainActivity,
    isUnlocked: MutableState<Boolean>,
    mainActivity: MainActivity,
) {
    if (biometricType.isEmpty() || !appLockEnabled) {
        isUnlocked.value = true
        return
    }
    // Any other non-empty type leaves isUnlocked unchanged here.
    if (biometricType == "system") {
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = UnlockPromptCallback(
            isUnlocked = isUnlocked,
            activity = mainActivity,
        )
        val biometricPrompt = BiometricPrompt(activity, executor, callback)
        // Strong or weak biometrics are accepted. Because device credentials are not allowed, the
        // builder requires the negative button text.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Ever Dialer")
            .setSubtitle("Verify your identity to continue")
            .setNegativeButtonText("Cancel")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .build()
        biometricPrompt.authenticate(promptInfo)
    }
}
