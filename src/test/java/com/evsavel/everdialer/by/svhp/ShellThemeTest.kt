/*
 * Checks that the theme applies the custom primary colour and the custom font path preferences.
 * showTheme launches the shell, replaces its content with only the theme, and captures the colour
 * scheme's primary and the typography into fields. The tests then compare those fields with the
 * Material 3 defaults.
 */
package com.evsavel.everdialer.by.svhp

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.evsavel.everdialer.by.svhp.view.theme.Rivo4Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShellThemeTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private var primary = Color.Unspecified
    private var typography: Typography? = null

    // The app's activity, its content replaced by the theme alone.
    private fun showTheme() {
        launchShell().onActivity {
            it.setContent {
                Rivo4Theme {
                    primary = MaterialTheme.colorScheme.primary
                    typography = MaterialTheme.typography
                }
            }
        }
        compose.waitForIdle()
    }

    @Test
    fun customColourAndFontAreApplied() {
        // Only a file at the stored path is written, with sixteen zero bytes as its content. The
        // test expects body and display styles to share one family that differs from the default.
        val font = File(RuntimeEnvironment.getApplication().filesDir, "custom.ttf").apply { writeBytes(ByteArray(16)) }
        shellPrefs().setInt("custom_primary_color", 0xFF123456.toInt())
        shellPrefs().setString("custom_font_path", font.absolutePath)
        showTheme()
        assertEquals(Color(0xFF123456), primary)
        val family = typography!!.bodyLarge.fontFamily
        assertNotEquals(Typography().bodyLarge.fontFamily, family)
        assertEquals(family, typography!!.displayLarge.fontFamily)
    }

    @Test
    fun noColourAndAMissingFontKeepTheDefaults() {
        // No colour is stored and the font path points to a missing file. The primary must
        // therefore differ from the custom value, and body text must keep the default family.
        shellPrefs().setString("custom_font_path", "/nonexistent/font.ttf")
        showTheme()
        assertNotEquals(Color(0xFF123456), primary)
        assertEquals(Typography().bodyLarge.fontFamily, typography!!.bodyLarge.fontFamily)
    }
}
