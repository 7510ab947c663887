/*
 * Renders one note card. It reads the selection flags from the shared state, builds click and
 * long-press handlers that are kept across recompositions, and passes everything to NoteCard.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry

@Composable
internal fun NoteCardItem(
    note: NoteEntry,
    photoUri: String?,
    haptic: HapticFeedback,
    selectedNotes: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    editorNote: MutableState<NoteEntry?>,
    showEditor: MutableState<Boolean>,
    selectedNote: MutableState<NoteEntry?>
) {
    // Selection is keyed by the note file's absolute path, so entries backed by the same file show
    // as selected together.
    val isSelected = readSelectedNotes(selectedNotes).contains(note.file.absolutePath)
    val inSelectionMode = readSelectionMode(selectionMode)
    // Keyed only on note, so the handler is rebuilt when the note changes but keeps the state
    // holders it captured first.
    val onClick = remember(note) { NoteClickHandler(note, selectionMode, selectedNotes, editorNote, showEditor) }
    val onLongClick = remember(note, haptic) { NoteLongPressHandler(haptic, note, selectedNote) }

    NoteCard(
        note = note,
        photoUri = photoUri,
        isSelected = isSelected,
        inSelectionMode = inSelectionMode,
        onLongClick = onLongClick,
        onClick = onClick
    )
}
