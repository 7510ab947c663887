/*
 * Click action for one note, usable wherever a plain () -> Unit callback is expected. In selection
 * mode it toggles the note in the selected set; otherwise it opens the note in the editor. It only
 * writes the Compose states passed in, so the screen that owns them recomposes to show the
 * selection or the editor.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry

internal class NoteClickHandler(
    private val note: NoteEntry,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedNotesState: MutableState<Set<String>>,
    private val editorNoteState: MutableState<NoteEntry?>,
    private val showEditorState: MutableState<Boolean>
) : () -> Unit {
                                                        override fun invoke() {
                                                            if (selectionModeState.value) {
                                                                // Notes are keyed by absolute file path, so entries
                                                                // for the same file share one selection slot.
                                                                val key = note.file.absolutePath
                                                                val cur = selectedNotesState.value
                                                                // Assigns a new set rather than changing the old
                                                                // one, so the state sees a new value and recomposes.
                                                                selectedNotesState.value = if (cur.contains(key)) cur - key else cur + key
                                                            } else {
                                                                editorNoteState.value = note
                                                                showEditorState.value = true
                                                            }
                                                        }
                                                    }
