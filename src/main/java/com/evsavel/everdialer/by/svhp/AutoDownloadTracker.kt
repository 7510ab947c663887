/*
 * Polls the system DownloadManager for one download by id and turns its byte counts into a 0..1
 * progress value held in Compose state. On success it hides the progress UI, clears the stored id
 * and hands the APK destination file to the installer. On failure it only hides the UI and clears
 * the id.
 */
package com.evsavel.everdialer.by.svhp

import android.app.DownloadManager
import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.controller.util.getApkDestinationFile
import com.evsavel.everdialer.by.svhp.controller.util.installApkAndScheduleDelete

import kotlinx.coroutines.delay

internal suspend fun trackAutoDownload(
    activity: MainActivity,
    dlId: Long,
    showAutoDownloadProgress: MutableState<Boolean>,
    autoDownloadId: MutableState<Long?>,
    autoDownloadProgress: MutableFloatState,
) {
    val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    delay(300)
    // Poll the download every 300 ms until it succeeds, fails or disappears
    while (true) {
        val cursor = dm.query(DownloadManager.Query().setFilterById(dlId))
        // No row means the download was removed, and the loop ends without resetting the progress
        // flag or the id.
        if (!cursor.moveToFirst()) { cursor.close(); break }
        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        val downloaded = cursor.getLong(
            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
        )
        val total = cursor.getLong(
            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
        )
        cursor.close()
        // Any other status, such as running or paused, falls through to the progress update.
        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showAutoDownloadProgress.value = false
                autoDownloadId.value = null
                val file = getApkDestinationFile()
                installApkAndScheduleDelete(activity, file)
                break
            }
            DownloadManager.STATUS_FAILED -> {
                showAutoDownloadProgress.value = false
                autoDownloadId.value = null
                break
            }
        }
        // A total that is not yet known (zero or negative) shows 0. For example, 512 of 2048 bytes
        // gives 0.25.
        autoDownloadProgress.floatValue =
            if (total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else 0f
        delay(300)
    }
}
