/*
 * Reads the auto_update_check preference, which defaults to on, and then fetches the latest
 * release. Only when its tag is newer than APP_VERSION does it store the tag and APK URL and then
 * raise the dialog flag.
 */
package com.evsavel.everdialer.by.svhp

import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.fetchLatestRelease
import com.evsavel.everdialer.by.svhp.controller.util.isNewerVersion

internal suspend fun checkForAutoUpdate(
    prefs: PreferenceManager,
    autoUpdateVersion: MutableState<String?>,
    autoUpdateApkUrl: MutableState<String?>,
    showAutoUpdateDialog: MutableState<Boolean>,
) {
    val autoCheckEnabled = prefs.getBoolean("auto_update_check", true)
    if (!autoCheckEnabled) return
    val latest = fetchLatestRelease(GITHUB_API_RELEASES)
    // A null result leaves all three states untouched.
    if (latest != null && isNewerVersion(latest.tagName, APP_VERSION)) {
        autoUpdateVersion.value = latest.tagName
        autoUpdateApkUrl.value = latest.apkUrl
        showAutoUpdateDialog.value = true
    }
}
