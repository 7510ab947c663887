/*
 * Renders the notes screen body from state holders the caller passes in. If the notes list is
 * empty, it shows a centered placeholder. Otherwise it shows a lazy list of NotesItemContent rows
 * with scroll haptics. The same MutableState objects are handed on to the row and menu composables
 * rather than copied, so this screen and those composables share selection, editor and
 * delete-confirmation state. Whenever selectedNote holds a note, a dropdown menu is layered over
 * the content, and setting it back to null hides the menu.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Note
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu
import com.evsavel.everdialer.by.svhp.view.components.ScrollHapticsEffect

@Suppress("UNUSED_PARAMETER", "KotlinConstantConditions")
class NotesScreenInnerContent(
    private val phoneToPhotoUri        : Map<String, String>,
    private val haptic                 : androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val notes                  : androidx.compose.runtime.MutableState<List<NoteEntry>>,
    private val selectedNotes          : androidx.compose.runtime.MutableState<Set<String>>,
    private val selectionMode          : androidx.compose.runtime.MutableState<Boolean>,
    private val editorNote             : androidx.compose.runtime.MutableState<NoteEntry?>,
    private val showEditor             : androidx.compose.runtime.MutableState<Boolean>,
    private val selectedNote           : androidx.compose.runtime.MutableState<NoteEntry?>,
    private val context                : Context,
    private val noteToDelete           : androidx.compose.runtime.MutableState<NoteEntry?>,
    private val showDeleteConfirm      : androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The Box is used instead of a bare Column so the dropdown menu, declared after the
        // Column, is drawn on top of the list instead of below it.
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Because notes.value is read here, adding the first note or removing the last one
                // switches between the placeholder and the list on the next recomposition.
                if (notes.value.isEmpty()) {
                    Column(
                        modifier            = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            imageVector        = Icons.Default.Note,
                            contentDescription = null,
                            modifier           = Modifier.size(64.dp),
                            tint               = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                        )
                        Spacer(Modifier.height(16.dp))
                        Text("No Notes Yet", style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
                        Text("Notes taken during calls appear here",
                            style     = MaterialTheme.typography.bodyMedium,
                            color     = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            modifier  = Modifier.padding(top = 4.dp))
                    }
                } else {
                    // The list state is remembered only inside this branch. If the list empties
                    // and later refills, the branch leaves and re-enters composition, and the
                    // scroll position starts again at the top.
                    val listState = rememberLazyListState()
                    // The haptics effect observes the same state object the LazyColumn scrolls, so
                    // it follows the visible list.
                    ScrollHapticsEffect(listState)

                    LazyColumn(
                        modifier              = Modifier.fillMaxSize(),
                        state                 = listState,
                        contentPadding        = PaddingValues(16.dp),
                        verticalArrangement   = Arrangement.spacedBy(10.dp)
                    ) {
                        // The list is captured once so the key lambda and each row index into the
                        // same snapshot, even if notes.value is replaced while items are being
                        // laid out.
                        val items = notes.value
                        items(
                            count = items.size,
                            key = { items[it].file.absolutePath },
                            contentType = { null }
                        ) { index ->
                            NotesItemContent(
                                index = index, items = items,
                                phoneToPhotoUri     = phoneToPhotoUri,
                                haptic              = haptic,
                                selectedNotes       = selectedNotes,
                                selectionMode       = selectionMode,
                                editorNote          = editorNote,
                                showEditor          = showEditor,
                                selectedNote        = selectedNote
                            )
                        }
                        item {
                            // Trailing space after the last note
                            Spacer(Modifier.height(80.dp))
                        }
                    }
                }
            }

            // Context menu for the selected note
            if (selectedNote.value != null) {
                // expanded is always true because visibility is controlled by the surrounding null
                // check. Dismissing clears selectedNote, and the menu then leaves composition.
                RivoDropdownMenu(
                    expanded  = true,
                    onDismissRequest = { selectedNote.value = null },
                    content   = {
                            NoteDropdownMenuItems(
                                context           = context,
                                selectionMode     = selectionMode,
                                selectedNote      = selectedNote,
                                selectedNotes     = selectedNotes,
                                noteToDelete      = noteToDelete,
                                showDeleteConfirm = showDeleteConfirm
                            )
                        }
                )
            }
        }
    }
}
