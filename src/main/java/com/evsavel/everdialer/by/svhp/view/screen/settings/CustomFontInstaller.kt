/*
 * Copies a font picked by URI into app storage. After a successful copy it saves the file's path
 * in preferences, marks the font as set and restarts the host activity so the font can load.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

suspend fun installCustomFont(
    context: Context,
    uri: Uri,
    prefs: PreferenceManager,
    hasFontSet: MutableState<Boolean>
): Unit {
    val filesDir = context.filesDir
    val fontFile = File(filesDir, "custom_font.ttf")
    // The copy goes to a side file first and replaces the font only when whole, so a failed read
    // leaves the installed font as it was.
    val partFile = File(filesDir, "custom_font.ttf.part")
    try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            partFile.outputStream().use { output ->
                input.copyTo(output)
            }
        } ?: return
        Files.move(partFile.toPath(), fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
    } catch (_: Exception) {
        // When the copy or move fails, the partial file is removed and the installed font,
        // preferences and flag are left as they were.
        partFile.delete()
        return
    }
    // Errors from here on are swallowed, and the already moved font file stays in place.
    try {
        prefs.setString("custom_font_path", fontFile.absolutePath)
        hasFontSet.value = true
        (context as? Activity)?.let {
            // The intent is read before finish() so the activity restarts with the same intent.
            val intent = it.intent
            it.finish()
            it.startActivity(intent)
        }
    } catch (_: Exception) {
    }
}
