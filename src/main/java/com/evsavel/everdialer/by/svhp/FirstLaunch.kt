package com.evsavel.everdialer.by.svhp

import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

/**
 * First launch shows the welcome dialog (its Continue marks the launch done); later launches show
 * the Telegram invite until one of its buttons was used.
 */
internal fun runFirstLaunchSetup(
    isFirstLaunch: Boolean,
    prefs: PreferenceManager,
    showAndroid14Dialog: MutableState<Boolean>,
    showTelegramDialog: MutableState<Boolean>,
) {
    // Both dialogs never show in the same launch; the Telegram invite waits for a later launch.
    if (isFirstLaunch) showAndroid14Dialog.value = true
    else if (!prefs.getBoolean("telegram_shown", false)) showTelegramDialog.value = true
}
