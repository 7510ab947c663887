/*
 * Long-press action for one note: plays long-press haptic feedback, then stores the note in the
 * given state, where the owning screen reads which note was long-pressed.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry

internal class NoteLongPressHandler(
    private val haptic: HapticFeedback,
    private val note: NoteEntry,
    private val selectedNoteState: MutableState<NoteEntry?>
) : () -> Unit {
                                                        override fun invoke() {
                                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                                            selectedNoteState.value = note
                                                        }
                                                    }
