package com.evsavel.everdialer.by.svhp.view.screen

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.FloatingNoteOverlay
import com.evsavel.everdialer.by.svhp.controller.util.NoteEntry
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject
import org.koin.androidx.compose.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Destination<RootGraph>
@Composable
fun NotesScreen(navController: NavController, navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val prefs = koinInject<PreferenceManager>()
    val scope = rememberCoroutineScope()
    val notes = remember { mutableStateOf(NoteManager.getAllNotes(context)) }
    val selectedNotes = remember { mutableStateOf(emptySet<String>()) }
    val selectionMode = remember { mutableStateOf(false) }
    val editorNote = remember { mutableStateOf<NoteEntry?>(null) }
    val showEditor = remember { mutableStateOf(false) }
    val selectedNote = remember { mutableStateOf<NoteEntry?>(null) }
    val noteToDelete = remember { mutableStateOf<NoteEntry?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showNotesDeleteConfirm = remember { mutableStateOf(false) }
    val showOverflow = remember { mutableStateOf(false) }
    val contactsVM = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val allContacts = contactsVM.allContacts.collectAsState().value
    // Keys keep only digits and '+', the same normalisation NotesItemContent applies to a note's number.
    val phoneToPhotoUri = remember(allContacts) {
        allContacts.flatMap { c -> c.phoneNumbers.mapNotNull { n -> c.photoUri?.let { n.filter { ch -> ch.isDigit() || ch == '+' } to it } } }.toMap()
    }
    // Notes are also written during calls, so the list is read again whenever the screen resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { notes.value = NoteManager.getAllNotes(context) }
    BackHandler(selectionMode.value) { selectionMode.value = false; selectedNotes.value = emptySet() }

    Box {
        Scaffold(
            modifier = Modifier.pointerInput(Unit) { detectNotesSwipe(scope, navController) },
            topBar = {
                if (selectionMode.value) TopAppBar(
                    navigationIcon = {
                        IconButton(onClick = { selectionMode.value = false; selectedNotes.value = emptySet() }) {
                            Icon(Icons.Default.Close, contentDescription = "Close selection")
                        }
                    },
                    title = { Text("${selectedNotes.value.size} selected") },
                    actions = {
                        IconButton(onClick = { showNotesDeleteConfirm.value = true }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete selected")
                        }
                    }
                ) else TopAppBar(title = { Text("Notes") }, actions = { NotesTopBarActions(showOverflow, prefs, navigator) })
            }
        ) { p ->
            NotesScreenInnerContent(phoneToPhotoUri, haptic, notes, selectedNotes, selectionMode, editorNote, showEditor,
                selectedNote, context, noteToDelete, showDeleteConfirm)(p)
        }
        if (showEditor.value) editorNote.value?.let { n ->
            key(n.file) {
                FloatingNoteOverlay(n.contactName, n.phoneNumber) {
                    showEditor.value = false; editorNote.value = null; notes.value = NoteManager.getAllNotes(context)
                }
            }
        }
    }

    if (showDeleteConfirm.value) AlertDialog(
        onDismissRequest = { showDeleteConfirm.value = false; noteToDelete.value = null },
        title = { Text("Delete note?") },
        text = { Text("This note will be permanently deleted.") },
        confirmButton = {
            TextButton(onClick = {
                noteToDelete.value?.file?.delete()
                notes.value = NoteManager.getAllNotes(context)
                showDeleteConfirm.value = false; noteToDelete.value = null
            }) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false; noteToDelete.value = null }) { Text("Cancel") } }
    )
    if (showNotesDeleteConfirm.value) AlertDialog(
        onDismissRequest = { showNotesDeleteConfirm.value = false },
        title = { Text("Delete ${selectedNotes.value.size} notes?") },
        confirmButton = { NotesDeleteButtonContent(context, showNotesDeleteConfirm, notes, selectedNotes, selectionMode)() },
        dismissButton = { TextButton(onClick = { showNotesDeleteConfirm.value = false }) { Text("Cancel") } }
    )
}
