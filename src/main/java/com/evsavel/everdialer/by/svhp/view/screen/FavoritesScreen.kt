/*
 * Shows the favorite contacts as a list of cards that can be reordered by dragging, with tap to
 * call, multi-select removal, a per-card context menu and a leftward swipe to notes.
 * FavoritesScreen filters the view model's contacts down to favorites, sorts them by an id order
 * saved in preferences, and keeps the result in a local snapshot list that the LazyColumn draws
 * through FavoriteContactCard. Each card reports its window bounds and drag deltas upward. The
 * screen hit-tests the pointer against those bounds to find a drop target, moves the dragged
 * contact to that index and saves the new order. Selection state lives in the screen and is passed
 * down to every card; a bar drawn over the Scaffold offers select-all and removal behind a
 * confirmation dialog.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.makeCall
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.navTo
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu
import com.evsavel.everdialer.by.svhp.view.components.RivoTopBar
import com.ramcosta.composedestinations.generated.destinations.NotesScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * Stores the order as contact ids joined with commas under "favorites_order", the key that
 * FavoritesScreen's LaunchedEffect reads back and splits on commas; for example, ids 7, 3 and 12
 * in that order are stored as "7,3,12".
 */
internal fun saveFavoritesOrder(manager: PreferenceManager, list: List<Contact>) {
    manager.setString("favorites_order", list.joinToString(",") { it.id })
}

@Composable
fun FavoritesScreen(navController: NavController, navigator: DestinationsNavigator) {
    // Scopes the view model to the hosting activity, so composables using the same owner share one
    // ContactsViewModel; the cast throws if the current activity is not a ComponentActivity.
    val viewModel = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val rawContacts by viewModel.allContacts.collectAsState()
    // Recomputed only when the collected list changes. This filtered list drives the empty-state
    // check and select-all, while cachedOrdered drives what is actually drawn.
    val contactList = remember(rawContacts) { rawContacts.filter { it.isFavorite } }
    val coroutineScope = rememberCoroutineScope()
    val prefs = koinInject<PreferenceManager>()
    // A non-null value marks the card in flight; it also pauses the order rebuild, blocks list
    // scrolling and suppresses the notes swipe.
    var draggingContactId by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // Window-space bounds keyed by contact id, written by each card's onGloballyPositioned and
    // used as drop targets while dragging.
    val cardBoundsRects = remember { mutableStateMapOf<String, Rect>() }
    var hoveredContactId by remember { mutableStateOf<String?>(null) }
    // Pointer position in window coordinates when the drag began, i.e. the card's top-left plus
    // the touch offset inside the card.
    var dragStartPosition by remember { mutableStateOf(Offset.Zero) }
    var dragPointerPosition by remember { mutableStateOf(Offset.Zero) }
    // Display order, kept apart from contactList so a drop can reorder it at once in place.
    val cachedOrdered = remember { mutableStateListOf<Contact>() }

    // Rebuild the displayed order from the saved order whenever the favorites change
    LaunchedEffect(contactList) {
        // Skips the rebuild while a card is held, so an update to the favorites does not reshuffle
        // the list under the pointer.
        if (draggingContactId != null) return@LaunchedEffect
        // Blank pieces from the split are dropped, so a missing preference gives an empty order
        // and every contact sorts as unknown.
        val savedOrder = prefs.getString("favorites_order", "").orEmpty().split(",").filter { it.isNotBlank() }
        // Ids missing from the saved order map to Int.MAX_VALUE and sink to the end; sortedBy is
        // stable, so they keep their relative order. Example: saved "b,a" and favorites [a, c, b]
        // give keys 1, MAX, 0 and the result [b, a, c].
        val ordered = contactList.sortedBy { contact -> savedOrder.indexOf(contact.id).let { if (it < 0) Int.MAX_VALUE else it } }
        // Clearing and refilling the same state list, instead of assigning a new one, keeps the
        // LazyColumn observing one object.
        cachedOrdered.clear()
        cachedOrdered.addAll(ordered)
    }

    // Blocks list scrolling while a card is being dragged
    val dragNestedScroll = remember {
        object : NestedScrollConnection {
            /**
             * Claims all available pre-scroll while a card is held, leaving nothing for the
             * LazyColumn to scroll; otherwise it claims zero and scrolling passes through. It
             * reads the state at call time, so the once-remembered object still sees the current
             * drag.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
                if (draggingContactId != null) available else Offset.Zero
        }
    }
    // Read again on every recomposition, unlike defaultSim, which is remembered once per screen
    // lifetime.
    val notesEnabled = prefs.getBoolean("tab_show_notes", true)
    val context = androidx.compose.ui.platform.LocalContext.current
    var showSimPickerForCall by remember { mutableStateOf(false) }
    var pendingCallNumber by remember { mutableStateOf<String?>(null) }
    // Remembered on first composition, so a change to "default_sim" only takes effect once the
    // screen leaves and re-enters composition.
    val defaultSim = remember { prefs.getInt("default_sim", 0) }

    // Multi-selection state
    var inMobileSelectionMode by remember { mutableStateOf(false) }
    // Replaced with a new set on every change rather than mutated, so each assignment triggers
    // recomposition.
    var mobileSelectedIds     by remember { mutableStateOf<Set<String>>(emptySet()) }
    var mobileDeleting        by remember { mutableStateOf(false) }
    var showRemoveDialog      by remember { mutableStateOf(false) }

    // Intercepts back only while in selection mode, leaving the mode and clearing the selection.
    BackHandler(enabled = inMobileSelectionMode) { inMobileSelectionMode = false; mobileSelectedIds = emptySet() }

    if (showRemoveDialog) {
        // Confirm looks up the selected ids in rawContacts and calls toggleFavorite once for each
        // match, then leaves selection mode; the title shows how many ids are selected.
        AlertDialog(
            onDismissRequest = { showRemoveDialog = false },
            confirmButton  = {
                TextButton(onClick = {
                    rawContacts.filter { it.id in mobileSelectedIds }.forEach { viewModel.toggleFavorite(it) }
                    showRemoveDialog = false
                    inMobileSelectionMode = false
                    mobileSelectedIds = emptySet()
                }) { Text("Remove") }
            },
            dismissButton  = { TextButton(onClick = { showRemoveDialog = false }) { Text("Cancel") } },
            title          = { Text("Remove ${mobileSelectedIds.size} from favorites?") }
        )
    }
    // After the permission prompt, places the call for pendingCallNumber only if CALL_PHONE was
    // granted; a denial does nothing. The trailing lambda, which opens the SIM picker, is handed
    // to placeCallWithSimPreference.
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()) { isGranted -> if (isGranted[android.Manifest.permission.CALL_PHONE] == true) { pendingCallNumber?.let { placeCallWithSimPreference(context, it, defaultSim) { showSimPickerForCall = true } } } }
    // Shown only while a number is pending, which is what makes the !! hold when it is evaluated;
    // choosing a SIM places the call with that handle through makeCall and closes the picker.
    if (showSimPickerForCall && pendingCallNumber != null) { val tm = androidx.compose.runtime.remember { context.getSystemService(Context.TELECOM_SERVICE) as android.telecom.TelecomManager }; com.evsavel.everdialer.by.svhp.view.components.SimPickerDialog(onDismiss = { showSimPickerForCall = false }, onSelect = { handle -> makeCall(context, pendingCallNumber!!, handle); showSimPickerForCall = false }) }
    val pillNav = remember { prefs.getBoolean("pill_style_nav", true) }
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                // Net horizontal movement of a single swipe, reset at each drag start and summed
                // from the per-event deltas.
                var totalDrag = 0f
                detectHorizontalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onHorizontalDrag = { _, dragAmount -> totalDrag += dragAmount },
                    onDragEnd = {
                        // A horizontal swipe opens the notes when they are enabled
                        if (notesEnabled && draggingContactId == null && totalDrag < 0f) {
                            // Any net leftward movement counts, with no minimum distance; a swipe
                            // is ignored while a card is being dragged or when notes are off.
                            coroutineScope.launch { navController.navTo(NotesScreenDestination.route) }
                        }
                    }
                )
            },
            topBar = { RivoTopBar(navController = navController, navigator = navigator) },
            containerColor = MaterialTheme.colorScheme.surface,
            contentWindowInsets = WindowInsets(0)
        ) { innerPadding ->
            if (contactList.isEmpty()) {
                // The empty check uses contactList, while cachedOrdered is only filled by the
                // LaunchedEffect after composition, so the list may draw no cards for a frame.
                Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                    Text(text = "No favorites yet", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                // nestedScroll is attached here so that dragNestedScroll can swallow scrolling
                // while a card is held.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(innerPadding).nestedScroll(dragNestedScroll),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keying by id makes each card's remembered state, such as its fade-in and
                    // press, follow the contact when items move; duplicate ids would make
                    // LazyColumn throw.
                    items(cachedOrdered, key = { it.id }) { contact ->
                        // A card that leaves the list takes its bounds along, so no drop matches them.
                        DisposableEffect(contact.id) { onDispose { cardBoundsRects.remove(contact.id) } }
                        // The drag callbacks work in window coordinates. For a card at (16, 300)
                        // touched at (40, 20), the drag starts at (56, 320). Each delta adds to
                        // dragOffset, and the first other card whose bounds contain start + offset
                        // becomes the hover target; the dragged card is excluded so it never
                        // matches itself.
                        FavoriteContactCard(
                            contact = contact,
                            model = viewModel,
                            navigator = navigator,
                            context = context,
                            isSelected = contact.id in mobileSelectedIds,
                            inSelectionMode = inMobileSelectionMode,
                            isBeingDragged = draggingContactId == contact.id,
                            extraOffset = if (draggingContactId == contact.id) dragOffset else null,
                            onBoundsChanged = { rect -> cardBoundsRects[contact.id] = rect },
                            onDragStart = { start ->
                                draggingContactId = contact.id
                                dragOffset = Offset.Zero
                                dragStartPosition = (cardBoundsRects[contact.id]?.topLeft ?: Offset.Zero) + start
                                dragPointerPosition = dragStartPosition
                            },
                            onDrag = { amount ->
                                dragOffset += amount
                                dragPointerPosition = dragStartPosition + dragOffset
                                hoveredContactId = cardBoundsRects.entries.firstOrNull { it.key != contact.id && it.value.contains(dragPointerPosition) }?.key
                            },
                            onClick = {
                                contact.phoneNumbers.firstOrNull()?.let { number ->
                                    pendingCallNumber = number
                                    // Calls the first number at once when CALL_PHONE is held; a
                                    // contact with no numbers does nothing on tap.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        placeCallWithSimPreference(context, number, defaultSim) { showSimPickerForCall = true }
                                    } else {
                                        // The number stays in pendingCallNumber, so the launcher's
                                        // result callback can place the call once permission is
                                        // granted.
                                        launcher.launch(arrayOf(Manifest.permission.CALL_PHONE))
                                    }
                                }
                            },
                            onToggleSelection = {
                                mobileSelectedIds = if (contact.id in mobileSelectedIds) mobileSelectedIds - contact.id else mobileSelectedIds + contact.id
                            },
                            onStartSelection = {
                                inMobileSelectionMode = true
                                mobileSelectedIds = setOf(contact.id)
                            },
                            onDragEnd = {
                                val fromId = draggingContactId
                                val targetId = hoveredContactId
                                if (fromId != null && targetId != null) {
                                    // The drop moves the dragged contact into the target's index.
                                    // With [A, B, C, D], dropping A on C removes index 0 and
                                    // inserts at 2, giving [B, C, A, D]; dropping D on B gives [A,
                                    // D, B, C]. A drop with no hover target leaves the order and
                                    // the saved preference unchanged.
                                    val fromIndex = cachedOrdered.indexOfFirst { it.id == fromId }
                                    val toIndex = cachedOrdered.indexOfFirst { it.id == targetId }
                                    if (fromIndex >= 0 && toIndex >= 0) {
                                        cachedOrdered.add(toIndex, cachedOrdered.removeAt(fromIndex))
                                        saveFavoritesOrder(prefs, cachedOrdered)
                                    }
                                }
                                draggingContactId = null
                                dragOffset = Offset.Zero
                                hoveredContactId = null
                            }
                        )
                    }
                }
            }
        }
        // The selection bar renders outside the Scaffold, above its content
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .zIndex(10f)
        ) {
            // Slides in from one full bar height above, over 320 ms with a 280 ms fade, and leaves
            // more slowly, over 420 ms and 380 ms, so exit reads as a distinct motion.
            AnimatedVisibility(
                visible = inMobileSelectionMode,
                enter = slideInVertically(tween(320, easing = FastOutSlowInEasing)) { -it } + fadeIn(tween(280, easing = FastOutSlowInEasing)),
                exit = slideOutVertically(tween(420, easing = FastOutLinearInEasing)) { -it } + fadeOut(tween(380, easing = FastOutLinearInEasing))
            ) {
                Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceContainer) {
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Closing the bar both leaves the mode and empties the selection, matching
                        // the back handler.
                        IconButton(onClick = { inMobileSelectionMode = false; mobileSelectedIds = emptySet() }) {
                            Icon(Icons.Rounded.Close, contentDescription = "Close")
                        }
                        Text(text = "${mobileSelectedIds.size} selected", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                        // Selects every favorite from contactList, replacing any partial
                        // selection.
                        IconButton(onClick = { mobileSelectedIds = contactList.map { it.id }.toSet() }) {
                            Icon(Icons.Rounded.Check, contentDescription = "Select all")
                        }
                        // Disabled while nothing is selected or while mobileDeleting is true; it
                        // only opens the confirmation dialog.
                        IconButton(onClick = { showRemoveDialog = true }, enabled = !mobileDeleting && mobileSelectedIds.isNotEmpty()) {
                            Icon(Icons.Rounded.Delete, contentDescription = "Remove")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one contact card and turns pointer input into tap, press, long-press drag and context-menu
 * events. Only the press, menu and fake-call sheet flags are local; drag, selection and calls all
 * go through callbacks to the screen, which owns the shared state.
 */
@Composable
private fun FavoriteContactCard(
    contact: Contact,
    model: ContactsViewModel,
    navigator: DestinationsNavigator,
    context: Context,
    isSelected: Boolean = false,
    inSelectionMode: Boolean = false,
    isBeingDragged: Boolean = false,
    extraOffset: Offset? = null,
    onBoundsChanged: ((Rect) -> Unit)? = null,
    onDragStart: ((Offset) -> Unit)? = null,
    onDrag: ((Offset) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onToggleSelection: (() -> Unit)? = null,
    onStartSelection: (() -> Unit)? = null,
    onDragEnd: () -> Unit,
) {
    // Fade-in entrance animation
    var isVisible by remember { mutableStateOf(false) }
    // Every card starts at alpha 0 and the first effect flips it visible, so each newly composed
    // card fades in over 300 ms.
    val cardAlpha by animateFloatAsState(if (isVisible) 1f else 0f, tween(300), label = "cardAlpha")
    LaunchedEffect(Unit) {
        isVisible = true
    }
    var isPressed by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    // Tells a long press that then moved, which is a reorder, apart from a stationary long press,
    // which opens the menu.
    var hasMoved by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    val prefs = koinInject<PreferenceManager>()
    val settingsChanged by prefs.settingsChanged.collectAsState()
    // Re-read whenever settingsChanged emits, so turning the option on elsewhere updates this menu
    // without recreating the card.
    val fakeCallInMenu = remember(settingsChanged) { prefs.getBoolean("fake_call_in_context_menu", false) }
    var showFakeCallSheet by remember { mutableStateOf(false) }

    // Target scale is 1.08 while dragged, 0.93 while pressed or while the menu is open, and 1
    // otherwise; a damping ratio of 0.5 lets the spring overshoot slightly before settling.
    val cardScale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = when {
            isBeingDragged            -> 1.08f
            isPressed || menuExpanded -> 0.93f
            else                      -> 1.0f
        },
        animationSpec = androidx.compose.animation.core.spring(stiffness = 1500f, dampingRatio = 0.5f),
        label = "cardScale"
    )

    val cardBg by animateColorAsState(
        targetValue = when {
            isSelected -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
            else -> MaterialTheme.colorScheme.surfaceContainerLow
        },
        animationSpec = tween(200), label = "cardBg"
    )

    // The drag translation is applied in graphicsLayer, so only the drawing moves and the card's
    // layout slot stays put; zIndex 10 keeps the held card above its neighbours.
    Surface(
        modifier = Modifier.fillMaxWidth().alpha(cardAlpha).scale(cardScale).zIndex(if (isBeingDragged) 10f else 0f)
            .graphicsLayer { if (isBeingDragged && extraOffset != null) { translationX = extraOffset.x; translationY = extraOffset.y; scaleX = 1.08f; scaleY = 1.08f; shadowElevation = 24f } }
            .onGloballyPositioned { coords -> onBoundsChanged?.invoke(coords.boundsInWindow()) }
            .pointerInput(inSelectionMode, contact.id) {
                // Runs the tap and long-press-drag detectors concurrently on the same pointer
                // input. The block restarts when inSelectionMode or the id changes, so onTap sees
                // the current mode.
                coroutineScope {
                    launch {
                        // isPressed stays true from touch until release or cancellation, which
                        // drives the 0.93 press scale; tryAwaitRelease returns in either case, so
                        // the flag always clears.
                        detectTapGestures(
                            onPress = { isPressed = true; tryAwaitRelease(); isPressed = false },
                            onTap = { if (inSelectionMode) onToggleSelection?.invoke() else onClick?.invoke() }
                        )
                    }
                    launch {
                        // Starts only after a long press. Its start offset is local to the card,
                        // and the screen converts it to window coordinates using the stored
                        // bounds.
                        detectDragGesturesAfterLongPress(
                            onDragStart = { offset ->
                                hasMoved = false
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                onDragStart?.invoke(offset)
                            },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                hasMoved = true
                                onDrag?.invoke(dragAmount)
                            },
                            onDragEnd = {
                                // A long press without movement opens the context menu
                                if (!hasMoved && !inSelectionMode) menuExpanded = true
                                onDragEnd()
                            },
                            onDragCancel = { onDragEnd() }
                        )
                    }
                }
            },
        shape = androidx.compose.foundation.shape.RoundedCornerShape(20.dp),
        color = cardBg,
        tonalElevation = if (isBeingDragged) 8.dp else 2.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth().padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Passes an empty string as the number when the contact has none.
                ContactPhotoView(
                    photoUri = contact.photoUri,
                    name = contact.name,
                    number = contact.phoneNumbers.firstOrNull() ?: "",
                    modifier = Modifier.size(56.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(16.dp)),
                    fallbackSize = 40.dp,
                    showInitials = true
                )
                Spacer(modifier = Modifier.width(16.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = contact.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                    // The number line and its spacer appear only when the contact has at least one
                    // number, showing only the first.
                    if (contact.phoneNumbers.isNotEmpty()) { Spacer(modifier = Modifier.height(2.dp)); Text(text = contact.phoneNumbers.first(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                }
                // The checkbox toggles through the same callback as a tap in selection mode, so
                // both stay in step.
                if (inSelectionMode) {
                    Checkbox(checked = isSelected, onCheckedChange = { onToggleSelection?.invoke() })
                }
            }
        }
    }
    // Long-press handled by pointerInput long-press detection on the Surface

    RivoDropdownMenu(
        expanded = menuExpanded,
        onDismissRequest = { menuExpanded = false }
    ) {
        // Each item closes the menu and calls onDragEnd again. The drag state was already cleared
        // when the long press ended, so this only nulls those fields once more and cannot trigger
        // a reorder.
        DropdownMenuItem(
            text = { Text("Select") },
            onClick = { menuExpanded = false; onDragEnd(); onStartSelection?.invoke() }
        )
        // Listed only when "fake_call_in_context_menu" is on.
        if (fakeCallInMenu) {
            DropdownMenuItem(
                text = { Text("Fake call") },
                onClick = { menuExpanded = false; onDragEnd(); showFakeCallSheet = true }
            )
        }
        // Removes this single contact through toggleFavorite, with no confirmation, unlike the
        // multi-select removal.
        DropdownMenuItem(
            text = { Text("Remove from favorites") },
            onClick = { menuExpanded = false; onDragEnd(); model.toggleFavorite(contact) }
        )
    }

    // Fake call add sheet prefilled with this contact
    if (showFakeCallSheet) {
        // Opens the fake-call sheet in number mode, prefilled with this contact's first number and
        // name; on confirm, the entry and its seconds go to FakeCallManager.addEntry and the sheet
        // closes.
        com.evsavel.everdialer.by.svhp.view.screen.settings.FakeCallAddSheet(mode = com.evsavel.everdialer.by.svhp.view.screen.settings.AddMode.Number, onDismiss = { showFakeCallSheet = false }, onConfirm = { entry, secs -> com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager.addEntry(context, prefs, entry, secs); showFakeCallSheet = false }, highlightNumber = contact.phoneNumbers.firstOrNull() ?: "", highlightName = contact.name)
    }
}
