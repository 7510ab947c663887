package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry

// Read/write helpers for the notes screen's shared state holders.
internal fun readSelectedNotes(s: MutableState<Set<String>>): Set<String> = s.value
internal fun readSelectionMode(s: MutableState<Boolean>): Boolean = s.value
internal fun readSelectedNote(s: MutableState<NoteEntry?>): NoteEntry? = s.value
internal fun writeSelectedNote(s: MutableState<NoteEntry?>, v: NoteEntry?) { s.value = v }
internal fun writeNoteToDelete(s: MutableState<NoteEntry?>, v: NoteEntry?) { s.value = v }
internal fun writeSelectionMode(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeShowDeleteConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeSelectedNotes(s: MutableState<Set<String>>, v: Set<String>) { s.value = v }

// Swipe right on the notes screen goes back to where Notes was opened from.
internal fun navigateUpFromNotes(navController: NavController) { navController.navigateUp() }
