/*
 * Renders contacts as letter sections with sticky headers, an alphabet sidebar for fast scrolling,
 * and rows that support selection, a long-press menu, delete confirmation and a fake-call sheet.
 * AZListScroll turns the caller's selection state into per-contact onSelect and onToggle actions
 * for AZListContent. AZListContent groups the contacts, computes where each section starts in the
 * flat list, and gives those positions to AlphabetSideBar, so a drag scrolls the shared
 * LazyListState. Selection state is held by the caller and changes only through the callbacks,
 * while each ContactListItem keeps its own menu, dialog, sheet and press state.
 */
package com.evsavel.everdialer.by.svhp.view.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.screen.settings.AddMode
import com.evsavel.everdialer.by.svhp.view.screen.settings.FakeCallAddSheet
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.currentKoinScope

internal val CARD_RADIUS = 28.dp
internal val INNER_RADIUS = 4.dp

/**
 * onSelect enters selection mode with only the chosen contact, replacing any earlier set. onToggle
 * adds or removes the id from the selectedIds passed in and reports the new set. The caller must
 * pass the updated set back, or later toggles work from a stale set.
 */
@Composable
fun AZListScroll(
    contacts: List<Contact>,
    navigator: DestinationsNavigator,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    selectionMode: Boolean = false,
    selectedIds: Set<String> = emptySet(),
    onSelectionModeChange: (Boolean) -> Unit = {},
    onSelectedIdsChange: (Set<String>) -> Unit = {}
) {
    AZListContent(
        contacts = contacts,
        navigator = navigator,
        modifier = modifier,
        listState = listState,
        selectionMode = selectionMode,
        selectedIds = selectedIds,
        onSelect = { c -> onSelectionModeChange(true); onSelectedIdsChange(setOf(c.id)) },
        onToggle = { c ->
            onSelectedIdsChange(
                if (selectedIds.contains(c.id)) selectedIds - c.id else selectedIds + c.id
            )
        }
    )
}

@Composable
fun AZListContent(
    contacts: List<Contact>,
    navigator: DestinationsNavigator,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    selectionMode: Boolean = false,
    selectedIds: Set<String> = emptySet(),
    onSelect: (Contact) -> Unit = {},
    onToggle: (Contact) -> Unit = {}
) {
    // Group contacts by first letter
    val groupedContacts = remember(contacts) {
        // Empty names and names starting with a non-letter go to '#'. Uppercasing puts "anna" and
        // "Anna" in the same 'A' section, and isLetter accepts any Unicode letter, so non-Latin
        // initials get their own sections.
        val groups = contacts.groupBy { contact ->
            val firstChar = contact.name.firstOrNull()?.uppercaseChar() ?: '#'
            if (firstChar.isLetter()) firstChar else '#'
        }.toMutableMap()
        // Sort alphabetically, with '#' at the end
        val sortedGroups = LinkedHashMap<Char, List<Contact>>()
        // Letter keys are sorted by character code. '#' is not a letter, so the filter leaves it
        // out and it is appended last. The !! always finds a value because each key comes from
        // groups.keys.
        groups.keys.filter { it.isLetter() }.sorted().forEach { key ->
            sortedGroups[key] = groups[key]!!
        }
        groups['#']?.let { sortedGroups['#'] = it }
        sortedGroups
    }

    // Maps each section letter to the flat LazyColumn index of its sticky header, which is what
    // the sidebar scrolls to.
    val letterIndices = remember(groupedContacts) {
        val indices = mutableMapOf<Char, Int>()
        var currentIndex = 0
        groupedContacts.forEach { (char, list) ->
            indices[char] = currentIndex
            // Each section takes one header item plus its contacts. For example, with 3 'A'
            // contacts and 2 'B' contacts, A starts at 0, B at 4 and '#' at 7.
            currentIndex += list.size + 1
        }
        indices
    }

    // Set while the sidebar is dragged, and cleared on drag end or cancel. While set, it overrides
    // the scroll-derived letter for the highlight and shows the centre preview.
    var draggingChar by remember { mutableStateOf<Char?>(null) }
    val scope = rememberCoroutineScope()

    // Letter of the section at the top of the list
    val visibleChar by remember(letterIndices) {
        // Picks the section with the largest start index not past the first visible item. With A=0
        // and B=4, first visible index 5 gives B. derivedStateOf recomposes readers only when the
        // letter changes. It falls back to the first key, and is null when there are no contacts.
        derivedStateOf {
            val firstVisibleIndex = listState.firstVisibleItemIndex
            letterIndices.entries.filter { it.value <= firstVisibleIndex }
                .maxByOrNull { it.value }?.key ?: letterIndices.keys.firstOrNull()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 100.dp)
        ) {
            groupedContacts.forEach { (char, list) ->
                stickyHeader(key = "header_$char", contentType = "letterHeader") {
                    LetterHeader(char = char)
                }
                // Keys combine the section letter and the contact id, so ids must differ within a
                // section because LazyColumn requires distinct keys.
                itemsIndexed(list, key = { _, item -> "${char}_${item.id}" }) { _, contact ->
                    ContactListItem(
                        contact = contact,
                        navigator = navigator,
                        selectionMode = selectionMode,
                        selected = selectedIds.contains(contact.id),
                        onSelect = { onSelect(contact) },
                        onToggle = { onToggle(contact) }
                    )
                }
            }
        }

        // Only letters that have contacts appear, in section order, so sidebar positions match
        // letterIndices.
        val alphabet = letterIndices.keys.toList()

        AlphabetSideBar(
            alphabet = alphabet,
            selectedChar = draggingChar ?: visibleChar,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 4.dp),
            onLetterSelected = { char ->
                draggingChar = char
                letterIndices[char]?.let { index ->
                    scope.launch {
                        // Jumps without animation. Every drag step that selects a letter launches
                        // its own scroll.
                        listState.scrollToItem(index)
                    }
                }
            },
            onDragEnd = {
                draggingChar = null
            }
        )

        // Large preview of the letter being dragged over
        if (draggingChar != null) {
            Surface(
                modifier = Modifier
                    .size(100.dp)
                    .align(Alignment.Center),
                shape = RoundedCornerShape(40.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                shadowElevation = 8.dp
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = draggingChar.toString(),
                        style = MaterialTheme.typography.displayLarge,
                        color = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                }
            }
        }
    }
}

@Composable
fun AlphabetSideBar(
    alphabet: List<Char>,
    selectedChar: Char?,
    modifier: Modifier = Modifier,
    onLetterSelected: (Char) -> Unit,
    onDragEnd: () -> Unit
) {
    // Height in pixels from the last layout. It stays 0 until then, and selectLetterAt ignores
    // touches while it is 0.
    var columnHeight by remember { mutableStateOf(0) }
    // The gesture block below outlives recompositions, so it calls the latest callback, which
    // knows the current list positions.
    val currentOnLetterSelected by rememberUpdatedState(onLetterSelected)
    
    Surface(
        modifier = modifier
            .width(24.dp)
            .wrapContentHeight()
            .onGloballyPositioned {
                columnHeight = it.size.height
            }
            .pointerInput(alphabet) {
                val selectLetterAt = { offsetY: Float ->
                    if (columnHeight > 0 && alphabet.isNotEmpty()) {
                        // The height is split evenly among letters, and includes the Column's 8 dp
                        // vertical padding. With 480 px and 20 letters each slice is 24 px, so y =
                        // 100 maps to index 4.
                        val itemHeight = columnHeight.toFloat() / alphabet.size
                        // Positions above or below the bar are clamped, so dragging past either
                        // end keeps selecting the first or last letter.
                        val index = (offsetY / itemHeight).toInt().coerceIn(0, alphabet.size - 1)
                        alphabet.getOrNull(index)?.let(currentOnLetterSelected)
                    }
                }

                // Selection starts only once the touch passes the vertical drag slop, then follows
                // the finger on every move. End and cancel both clear the preview.
                detectVerticalDragGestures(
                    onDragStart = { selectLetterAt(it.y) },
                    onDragEnd = { onDragEnd() },
                    onDragCancel = { onDragEnd() },
                    onVerticalDrag = { change, _ ->
                        selectLetterAt(change.position.y)
                    }
                )
            },
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each letter gets an 18 dp circular cell, filled with the primary colour when it
            // matches selectedChar.
            alphabet.forEach { char ->
                val isSelected = char == selectedChar
                
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) MaterialTheme.colorScheme.primary else androidx.compose.ui.graphics.Color.Transparent),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = char.toString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                        fontSize = 10.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * In selection mode a tap toggles the row. Otherwise a tap navigates to the contact's details and
 * a long press opens the menu. Taps that end a mostly horizontal drag are ignored.
 */
@Composable
internal fun ContactListItem(
    contact: Contact,
    navigator: DestinationsNavigator,
    selectionMode: Boolean = false,
    selected: Boolean = false,
    onSelect: () -> Unit = {},
    onToggle: () -> Unit = {}
) {
    var isMenuOpen by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var isPressed by remember { mutableStateOf(false) }
    var horizontalDragDetected by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    val koinScope = currentKoinScope()
    val prefs = remember(koinScope) { koinScope.get<PreferenceManager>() }
    // Assumes the host is a ComponentActivity, or the cast fails. The ViewModel is scoped to that
    // activity, so all rows share one ContactsViewModel.
    val activity = LocalActivity.current as ComponentActivity
    val contactsVM = koinViewModel<ContactsViewModel>(
        viewModelStoreOwner = activity,
        scope = koinScope
    )

    val settingsChanged by prefs.settingsChanged.collectAsState()
    // settingsChanged is used only as a trigger: each new value makes this preference be read
    // again.
    val fakeCallInContextMenu = remember(settingsChanged) {
        prefs.getBoolean("fake_call_in_context_menu", false)
    }
    var showAddSheet by remember { mutableStateOf(false) }

    // Shrinks the row to 97% while it is pressed or its menu is open, with a stiff spring so it
    // snaps back quickly.
    val scale by animateFloatAsState(
        targetValue = if (isMenuOpen || isPressed) 0.97f else 1f,
        animationSpec = spring(
            stiffness = 1500f
        ),
        label = "contactItemScale"
    )

    // The first phone number and then "Unknown" are used only when the name is an empty string.
    val headline = contact.name.ifEmpty { contact.phoneNumbers.firstOrNull() ?: "Unknown" }

    // Deletion runs only from the confirm button; dismissing or Cancel just closes the dialog.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteConfirm = false
                        contactsVM.deleteContact(contact.id)
                    }
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text("Cancel") }
            },
            icon = { Icon(Icons.Rounded.Delete, contentDescription = null) },
            title = { Text("Delete Contact") },
            text = { Text("Are you sure you want to permanently delete \"$headline\"? This action cannot be undone.", style = MaterialTheme.typography.bodyMedium) }
        )
    }

    if (showAddSheet) {
        // A contact without numbers passes an empty string as the highlighted number.
        val number = contact.phoneNumbers.firstOrNull() ?: ""
        FakeCallAddSheet(
            mode = AddMode.Number,
            onDismiss = { showAddSheet = false },
            onConfirm = { entry, time ->
                FakeCallManager.addEntry(context, prefs, entry, time)
                showAddSheet = false
            },
            highlightNumber = number,
            highlightName = headline
        )
    }

    Box(modifier = Modifier.fillMaxWidth().scale(scale)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    enabled = true,
                    onClick = { 
                        if (!horizontalDragDetected) {
                            // Haptics are on by default. A null strength falls back to "light",
                            // and the custom intensity defaults to 0.5.
                            if (selectionMode) onToggle() else { if (prefs.getBoolean("app_haptics_enabled", true)) {
                    val hapticStrength = prefs.getString("app_haptics_strength", "light")
                    val hapticCustomIntensity = prefs.getFloat(
                        "haptics_custom_intensity",
                        0.5f
                    )
                    performAppHaptic(
                        context,
                        hapticStrength ?: "light",
                        hapticCustomIntensity
                    )
                }
                navigator.navigate(ContactDetailsScreenDestination(contact.id)) }
                        }
                    },
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        // The menu is hidden in selection mode, so it is not opened there.
                        if (!selectionMode) isMenuOpen = true
                    }
                )
                .pointerInput(Unit) {
                    // Runs alongside the click handling and never consumes events; it only records
                    // press and drag flags. Both flags are reset on each new down, so onClick sees
                    // the flag for the current gesture.
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        isPressed = true
                        horizontalDragDetected = false
                        val initialX = down.position.x
                        val initialY = down.position.y
                        var lastChange = down
                        while (true) {
                            val event = awaitPointerEvent()
                            // Stops when the tracked pointer no longer appears in the event.
                            // Otherwise the loop ends when the finger lifts.
                            val change = event.changes.firstOrNull { it.id == lastChange.id } ?: break
                            val dx = kotlin.math.abs(change.position.x - initialX)
                            val dy = kotlin.math.abs(change.position.y - initialY)
                            // Counts as horizontal once the x distance from the down point passes
                            // 15 px and exceeds the y distance. For example, dx 20 and dy 5 sets
                            // the flag, while dx 20 and dy 25 does not. Setting it also ends the
                            // pressed scale.
                            if (!horizontalDragDetected && dx > 15f && dx > dy) {
                                horizontalDragDetected = true; isPressed = false
                            } else if (!change.pressed) { break }
                            lastChange = change
                        }
                        // Clears the pressed look however the loop exits.
                        isPressed = false
                    }
                }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RivoAvatar(
                name = headline,
                photoUri = contact.photoUri,
                modifier = Modifier.size(48.dp)
            )

            Spacer(Modifier.width(16.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = headline,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                val primaryNumber = contact.phoneNumbers.firstOrNull()
                // The second line appears only when the first number exists and is not empty.
                if (!primaryNumber.isNullOrEmpty()) {
                    Text(
                        text = contact.phoneNumbers.first(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }

        // The checkbox fades and expands in only in selection mode. Tapping it calls the same
        // toggle as a row tap.
        AnimatedVisibility(
            visible = selectionMode, modifier = Modifier.align(Alignment.CenterEnd),
            enter = fadeIn(tween(200)) + expandHorizontally(animationSpec = tween(200)),
            exit = fadeOut(tween(300)) + shrinkHorizontally(animationSpec = tween(300))
        ) {
            ContactListItemCheckbox(isSelected = selected, onSelectToggle = onToggle)
        }

        // Stays hidden whenever selection mode is on, even if isMenuOpen is still true.
        RivoDropdownMenu(
            expanded = isMenuOpen && !selectionMode,
            onDismissRequest = { isMenuOpen = false }
        ) {
            // The menu's delete and fake-call items only set flags here. The confirmation dialog
            // and the add sheet above appear on the next recomposition.
            ContactListItemMenu(
                onSelect = onSelect, navigator = navigator, contact = contact,
                context = context, viewModel = contactsVM, fakeCallInContextMenu = fakeCallInContextMenu,
                onDismiss = { isMenuOpen = false }, onFakeCallClick = { showAddSheet = true },
                onDeleteClick = { showDeleteConfirm = true })
        }
    }
}
