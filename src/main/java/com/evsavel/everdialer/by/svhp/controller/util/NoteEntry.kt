package com.evsavel.everdialer.by.svhp.controller.util

import java.io.File

/** One saved note; `file` is the note's own file (deleting it deletes the note). */
data class NoteEntry(
    val file: File,
    val contactName: String,
    val phoneNumber: String,
    val content: String,
    val lastModified: Long = file.lastModified(),
)
