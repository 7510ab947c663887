/*
 * Renders the list row at index. It finds the row's contact photo by normalized phone number and
 * wraps the card in a scroll animation. index must be within items, or items[index] throws.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoScrollAnimatedItem

@Composable
fun LazyItemScope.NotesItemContent(
    index: Int,
    items: List<NoteEntry>,
    phoneToPhotoUri: Map<String, String?>,
    haptic: HapticFeedback,
    selectedNotes: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    editorNote: MutableState<NoteEntry?>,
    showEditor: MutableState<Boolean>,
    selectedNote: MutableState<NoteEntry?>
) {
    val note = items[index]
    // Keep only digits and '+' to match the photo lookup keys
    val normalizedPhone = note.phoneNumber.filter { it.isDigit() || it == '+' }
    // For example "+1 (555) 010-2000" becomes "+15550102000". A missing key, or a key mapped to
    // null, leaves photoUri null.
    val photoUri = phoneToPhotoUri[normalizedPhone]
    RivoScrollAnimatedItem {
        NoteCardItem(note, photoUri, haptic, selectedNotes, selectionMode, editorNote, showEditor, selectedNote)
    }
}
