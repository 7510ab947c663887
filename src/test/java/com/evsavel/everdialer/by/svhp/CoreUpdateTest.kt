/*
 * Robolectric tests of the update flow. A check against a local release server decides whether a
 * version is offered, and DownloadManager receives the APK request. When the download completes,
 * the app opens the unknown-sources setting and the package installer, then deletes the file. The
 * server started in each test is stopped after it. check wraps checkForAutoUpdate, which reports
 * through three Compose states, and returns their final values as version, download URL and
 * whether the dialog shows.
 */
package com.evsavel.everdialer.by.svhp

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.enqueueApkDownload
import com.evsavel.everdialer.by.svhp.controller.util.fetchLatestRelease
import com.evsavel.everdialer.by.svhp.controller.util.getApkDestinationFile
import com.evsavel.everdialer.by.svhp.controller.util.isNewerVersion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration
import stubs.ReleaseServer

@RunWith(RobolectricTestRunner::class)
class CoreUpdateTest {
    @get:Rule(order = 0) val koin = KoinStopRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    @After fun stopServer() = ReleaseServer.stop()

    private fun check(): Triple<String?, String?, Boolean> {
        // Fresh states on every call, starting as null, null and false, so a result of (null,
        // null, false) means the check wrote nothing.
        val version = mutableStateOf<String?>(null)
        val url = mutableStateOf<String?>(null)
        val show = mutableStateOf(false)
        runBlocking { checkForAutoUpdate(prefs, version, url, show) }
        return Triple(version.value, url.value, show.value)
    }

    // The latest release is read from the configured address, downloaded through DownloadManager to
    // the update file, and, once done, handed to the installer (after the unknown-sources setting); the file goes later.
    @Test fun updateCheckDownloadsAndInstalls() {
        val apkUrl = ReleaseServer.start("v99.1.0")
        // 99.1.0 is above the app's version, so the check sets the version, the APK URL from the
        // server and the dialog flag.
        assertEquals(Triple("v99.1.0", apkUrl, true), check())

        val id = enqueueApkDownload(app, apkUrl)!!
        val dm = app.getSystemService(DownloadManager::class.java)
        // The inner shadow yields the stored request, and the outer one exposes its URI and
        // destination.
        val request = shadowOf(shadowOf(dm).getRequest(id))
        val file = getApkDestinationFile()
        assertEquals(Uri.parse(apkUrl), request.uri)
        assertEquals(Uri.fromFile(file), request.destination)

        // what the system's downloader does; then the app's tracker sees it finish and installs
        file.writeBytes(URL(apkUrl).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // Installs from unknown sources are not allowed here, so the tracker is expected to open
        // that setting as well as the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val progress = mutableStateOf(true)
        val downloadId = mutableStateOf<Long?>(id)
        runBlocking { trackAutoDownload(activity, id, progress, downloadId, mutableFloatStateOf(0f)) }
        // Tracking ends with the progress flag off and the stored download id cleared.
        assertEquals(false to null, progress.value to downloadId.value)
        // Each nextStartedActivity call pops the newest intent until none remain. The list
        // therefore reads installer first, then the setting, which means the setting was started
        // first.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList() // newest first
        assertEquals(listOf(Intent.ACTION_VIEW, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), started.map { it.action })
        val install = started[0]
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("${app.packageName}.fileprovider", install.data?.authority)
        // The installer gets a content URI from the app's FileProvider with read access granted.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(file.exists())
        // Advancing the main looper by 11 minutes runs the delayed removal of the downloaded file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertFalse(file.exists())
    }

    // No dialog for an older or equal release, with the check switched off, or when the server is unreachable.
    @Test fun noUpdateOfferedWhenNotNewerOffOrUnreachable() {
        // A release equal to APP_VERSION is not newer, so nothing is offered.
        ReleaseServer.start(APP_VERSION)
        assertEquals(Triple(null, null, false), check())
        ReleaseServer.stop()
        ReleaseServer.start("v999")
        prefs.setBoolean("auto_update_check", false)
        assertEquals(Triple(null, null, false), check())
        // The address is read while the server is up. Once the server is stopped the fetch cannot
        // connect and returns null.
        val url = GITHUB_API_RELEASES
        ReleaseServer.stop()
        assertNull(runBlocking { fetchLatestRelease(url) })
    }

    @Test fun versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 10 beats 9 even though "10" sorts before "9" as text. A
        // leading v or V is ignored, 1.0.0 is not newer than v1.0 while 1.0.1 is newer than 1.0,
        // and 1.0-beta is not newer than 1.0.
        assertTrue(isNewerVersion("v1.2.10", "1.2.9"))
        assertTrue(isNewerVersion("2.0", "1.9.9"))
        assertTrue(isNewerVersion("V1.0.1", "1.0"))
        assertFalse(isNewerVersion("1.0.0", "v1.0"))
        assertFalse(isNewerVersion("1.2.9", "1.2.10"))
        assertFalse(isNewerVersion("1.0-beta", "1.0"))
    }
}
