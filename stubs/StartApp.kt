// The README's start command: Robolectric is the Android host here, so this launches MainActivity in it
// (`mvn -B test -Dtest=StartApp`; surefire leaves it out of the plain test run). The stand-in contacts and
// call log are seeded with a few sample rows and the update check is pointed at the local release server,
// which serves the running version. It prints the texts on screen and writes target/start-screen.png.
package stubs

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.APP_VERSION
import com.evsavel.everdialer.by.svhp.KoinStopRule
import com.evsavel.everdialer.by.svhp.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
        )
        DeviceStubs.install()
        DeviceStubs.seedSamples()
        ReleaseServer.start(tag = "v$APP_VERSION")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForIdle()
                val texts = compose.onAllNodes(SemanticsMatcher("has text") { it.config.getOrNull(SemanticsProperties.Text) != null }, true)
                    .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
                println("== on screen ==\n" + texts.joinToString("\n"))
                val png = File("target/start-screen.png")
                // The whole window, its theme background included, drawn as the device would show it.
                it.onActivity { activity ->
                    val window = activity.window.decorView
                    val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
                    window.draw(Canvas(shot))
                    png.outputStream().use { out -> shot.compress(Bitmap.CompressFormat.PNG, 100, out) }
                }
                println("screenshot: ${png.absolutePath}")
            }
        } finally {
            ReleaseServer.stop()
        }
    }
}
