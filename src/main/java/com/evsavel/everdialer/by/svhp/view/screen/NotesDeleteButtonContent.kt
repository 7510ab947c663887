/*
 * Shows an error-coloured "Delete Selected" button that removes the selected notes when pressed.
 * The caller owns the dialog flag, note list, selection set and selection mode, and passes them in
 * as MutableState holders. A click closes the dialog, deletes the matching note files, clears the
 * selection and reloads the list.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager

internal class NotesDeleteButtonContent(
    private val context: Context,
    private val showNotesDeleteConfirm: MutableState<Boolean>,
    private val notes: MutableState<List<NoteEntry>>,
    private val selectedNotes: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = remember(context) { { confirmDeleteSelected() } },
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            content = { Text("Delete Selected") }
        )
    }

    // Deletes the selected note files, clears the selection and reloads the notes list.
    private fun confirmDeleteSelected() {
        showNotesDeleteConfirm.value = false
        // Selected paths with no matching entry in the current list are skipped, and a failed
        // delete is not reported.
        notes.value.filter { selectedNotes.value.contains(it.file.absolutePath) }.forEach { it.file.delete() }
        selectedNotes.value = emptySet()
        selectionMode.value = false
        // The reload runs after the deletions, so it reads the notes that remain.
        notes.value = NoteManager.getAllNotes(context)
    }
}
