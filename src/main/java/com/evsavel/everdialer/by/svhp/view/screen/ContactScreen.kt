package com.evsavel.everdialer.by.svhp.view.screen

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.navTo
import com.evsavel.everdialer.by.svhp.view.components.AZListScroll
import com.evsavel.everdialer.by.svhp.view.components.RivoTopBar
import com.ramcosta.composedestinations.generated.destinations.FavoritesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.generated.destinations.RecentScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/** The Contacts tab: the A–Z list, its selection bar and the add-contact FAB. */
@Composable
fun ContactScreen(navController: NavController, navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val prefs = koinInject<PreferenceManager>()
    // Same activity owner as ContactListItem, so a delete made from a row updates this list.
    val contactsVM = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val allContacts = contactsVM.allContacts.collectAsState()
    val selectionMode = remember { mutableStateOf(false) }
    val selectedContacts = remember { mutableStateOf(emptySet<String>()) }
    val showSelectionMenu = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val pillNav = remember { prefs.getBoolean("pill_style_nav", true) }
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val fabScale = animateFloatAsState(if (selectionMode.value) 0f else 1f, label = "fabScale")
    val scope = rememberCoroutineScope()
    val clearSelection = { selectionMode.value = false; selectedContacts.value = emptySet() }

    BackHandler(selectionMode.value, clearSelection)

    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedContacts.value.forEach(contactsVM::deleteContact)
                    showDeleteConfirm.value = false
                    clearSelection()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("Cancel") } },
            title = { Text("Delete ${selectedContacts.value.size} contacts?") },
            text = { Text("This action cannot be undone.") }
        )
    }

    Scaffold(
        modifier = Modifier.pointerInput(Unit) { awaitPointerEventScope { detectContactSwipe(scope, navController) } },
        topBar = {
            if (selectionMode.value) {
                Surface(color = MaterialTheme.colorScheme.primaryContainer) {
                    ContactScreenSelectionBar(selectionMode, selectedContacts, showSelectionMenu, allContacts, context, showDeleteConfirm)
                }
            } else {
                RivoTopBar(navController = navController, navigator = navigator)
            }
        },
        // Called inside a lambda: passing the object itself fails at run time.
        floatingActionButton = { ContactFabContent(prefs, pillNav, isLandscape, context, fabScale)() }
    ) { p ->
        AZListScroll(
            allContacts.value, navigator, Modifier.padding(p), listState, selectionMode.value, selectedContacts.value,
            { selectionMode.value = it }, { selectedContacts.value = it }
        )
    }
}

// Tab order is Favorites, Calls, Contacts, Notes: a right swipe goes back to Calls, a left swipe on
// to Notes, or round to Favorites when the Notes tab is hidden.
internal fun onSwipeRight(navController: NavController) = navController.navTo(RecentScreenDestination.route)

internal fun onSwipeLeft(navController: NavController) = navController.navTo(
    if (GlobalContext.get().get<PreferenceManager>().getBoolean("tab_show_notes", true)) NotesScreenDestination.route
    else FavoritesScreenDestination.route
)
