/*
 * Drives the app under Robolectric against the local ReleaseServer to check the update flow from
 * end to end, with auto_update_check set at launch. A release tagged newer than the running
 * version must be offered, downloaded through DownloadManager and handed to the package installer.
 * A release tagged with the running version must raise no dialog. The server starts before each
 * test and stops after it.
 */
package com.evsavel.everdialer.by.svhp

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ReleaseServer

@RunWith(RobolectricTestRunner::class)
class ShellUpdateTest {
    /**
     * Order 0 makes this the outer rule, so its cleanup runs after the compose rule has finished,
     * even when that rule fails.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Before fun serve() { ReleaseServer.start(tag = "v99.0.0") }
    @After fun stop() { ReleaseServer.stop() }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun newerReleaseIsOfferedDownloadedAndHandedToTheInstaller() {
        var activity: MainActivity? = null
        launchShell { setBoolean("auto_update_check", true) }.onActivity { activity = it }
        waitForText("Version v99.0.0 is available")
        compose.onNodeWithText("Update").performClick()
        waitForText("Downloading v99.0.0")

        val dm = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The first row of an unfiltered query is taken as the app's download, which only holds
        // while it is the sole enqueued request.
        val id = dm.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(dm).getRequest(id))
        // 100 of 200 bytes is the 50% the progress text must show.
        request.totalSize = 200
        request.bytesSoFar = 100
        waitForText("50%")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The test waits for the progress text to vanish after success, so the hand-off to the
        // installer has happened before started activities are read.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Downloading", substring = true)).fetchSemanticsNodes().isEmpty() }

        // This drains every activity start recorded on the shadow. Exactly one of them must be
        // ACTION_VIEW, and it must carry the APK MIME type.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        val install = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun noDialogWhenTheReleaseIsNotNewer() {
        // This replaces the v99.0.0 server from @Before with one tagged exactly APP_VERSION.
        ReleaseServer.stop()
        ReleaseServer.start(tag = APP_VERSION)
        launchShell { setBoolean("auto_update_check", true) }
        // Absence cannot be waited for, so the test idles, gives the background check half a
        // second, and idles again before asserting.
        compose.waitForIdle()
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("Update available").assertDoesNotExist()
    }
}
