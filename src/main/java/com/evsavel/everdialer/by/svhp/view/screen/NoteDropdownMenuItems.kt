/*
 * Builds a note's dropdown entries: Select, Share and Delete, each acting on the note held in
 * selectedNote and then clearing it. Select turns on multi-selection seeded with that note's path.
 * Share sends the note's text through a chooser. Delete hands the note to noteToDelete and raises
 * showDeleteConfirm, leaving removal to whatever observes that flag.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenuItem

@Composable
internal fun ColumnScope.NoteDropdownMenuItems(
    context: Context,
    selectionMode: MutableState<Boolean>,
    selectedNote: MutableState<NoteEntry?>,
    selectedNotes: MutableState<Set<String>>,
    noteToDelete: MutableState<NoteEntry?>,
    showDeleteConfirm: MutableState<Boolean>
) {
    RivoDropdownMenuItem(
        text = "Select",
        onClick = remember { {
            writeSelectionMode(selectionMode, true)
            // If no note is held, selection mode still turns on but the selected set is not
            // written.
            readSelectedNote(selectedNote)?.let { writeSelectedNotes(selectedNotes, setOf(it.file.absolutePath)) }
            // Clearing must come after the read above, or the selection would be seeded from
            // nothing.
            writeSelectedNote(selectedNote, null)
        } },
        leadingIcon = Icons.Filled.CheckBox,
        iconColor = Color(0xFF9C27B0)
    )
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.outlineVariant.copy(0.5f)
    )
    RivoDropdownMenuItem(
        text = "Share",
        onClick = remember(context) { { shareNote(context, selectedNote) } },
        leadingIcon = Icons.Filled.Share,
        iconColor = Color(0xFF2196F3)
    )
    RivoDropdownMenuItem(
        text = "Delete",
        onClick = remember { { writeNoteToDelete(noteToDelete, readSelectedNote(selectedNote)); writeSelectedNote(selectedNote, null); writeShowDeleteConfirm(showDeleteConfirm, true) } },
        leadingIcon = Icons.Filled.Delete,
        isDestructive = true
    )
}

private fun shareNote(context: Context, selectedNote: MutableState<NoteEntry?>) {
    // The !! throws if Share runs while no note is held.
    val note = readSelectedNote(selectedNote)!!
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "Note: ${note.contactName}")
        putExtra(Intent.EXTRA_TEXT, note.content)
    }
    context.startActivity(Intent.createChooser(intent, "Share Note"))
    // The note is cleared only after startActivity returns, so if that call throws the note stays
    // held.
    writeSelectedNote(selectedNote, null)
}
