package com.evsavel.everdialer.by.svhp.controller.util

import android.content.Context
import java.io.File

/**
 * One text file per caller in filesDir/notes, named after the number (or the name when there is no
 * number): first line the contact name, second the number, then the note. A blank note deletes the file.
 */
object NoteManager {
    private fun dir(context: Context) = File(context.filesDir, "notes")

    private fun fileFor(context: Context, contactName: String, phoneNumber: String): File {
        val key = phoneNumber.filter { it.isDigit() || it == '+' }
            .ifEmpty { contactName.replace(Regex("[^A-Za-z0-9]"), "_") }
        return File(dir(context), "$key.txt")
    }

    fun readNote(context: Context, contactName: String, phoneNumber: String): String {
        val file = fileFor(context, contactName, phoneNumber)
        return if (file.exists()) file.readText().split('\n', limit = 3).getOrElse(2) { "" } else ""
    }

    fun writeNote(context: Context, contactName: String, phoneNumber: String, text: String) {
        val file = fileFor(context, contactName, phoneNumber)
        if (text.isBlank()) { file.delete(); return }
        dir(context).mkdirs()
        file.writeText("$contactName\n$phoneNumber\n$text")
    }

    fun getAllNotes(context: Context): List<NoteEntry> =
        dir(context).listFiles().orEmpty().mapNotNull { file ->
            val parts = file.readText().split('\n', limit = 3)
            if (parts.size < 3) null else NoteEntry(file, parts[0], parts[1], parts[2])
        }.sortedByDescending { it.lastModified }
}
