package com.evsavel.everdialer.by.svhp

import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState

/** App-lock prompt result: success unlocks; an error or cancel closes the app, as the PIN/password dialogs do. */
internal class UnlockPromptCallback(
    private val isUnlocked: MutableState<Boolean>,
    private val activity: MainActivity,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // Only success sets this, and nothing here sets it back to false.
        isUnlocked.value = true
    }

    // ERROR_CANCELED is the system's own cancel (rotation, going to the background), not the user's.
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Every other code, such as a user cancel or a lockout, finishes the activity.
        if (errorCode != BiometricPrompt.ERROR_CANCELED) activity.finish()
    }

    // A rejected finger leaves the prompt open for another try.
    override fun onAuthenticationFailed() = Unit
}
