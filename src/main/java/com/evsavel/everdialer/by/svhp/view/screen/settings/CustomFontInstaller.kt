package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager

import java.io.File

suspend fun installCustomFont(
    context: Context,
    uri: Uri,
    prefs: PreferenceManager,
    hasFontSet: MutableState<Boolean>
): Unit {
    // The font is kept in filesDir under a fixed name, so a new font overwrites the previous one.
    val cacheDir = context.filesDir
    val fontFile = File(cacheDir, "custom_font.ttf")
    try {
        // If the stream can't be opened or copying fails, the function returns before the
        // preference is saved.
        context.contentResolver.openInputStream(uri)?.use { input ->
            fontFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    } catch (_: Exception) {
        return
    }
    try {
        prefs.setString("custom_font_path", fontFile.absolutePath)
        hasFontSet.value = true
        (context as? Activity)?.let {
            // The current intent is captured before finish, so the activity restarts with the same
            // intent and picks up the new font.
            val intent = it.intent
            it.finish()
            it.startActivity(intent)
        }
    } catch (_: Exception) {
    }
}
