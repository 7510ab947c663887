package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

// ── Composable para el contenido de cada tarjeta ─────────────────────────────
internal class FavoriteCardContent(
    private val contact: Contact,
    private val contactsVM: ContactsViewModel,
    private val navigator: DestinationsNavigator,
    private val context: Context,
    private val prefs: PreferenceManager,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val selectedFavoritesState: MutableState<Set<String>>,
    private val selectionModeState: MutableState<Boolean>,
    private val draggedContactIdState: MutableState<String?>,
    private val dragOffsetState: MutableState<Offset>,
    private val itemBoundsMap: SnapshotStateMap<String, Rect>,
    private val fingerAbsPosState: MutableState<Offset?>,
    private val expectedDraggedCenterState: MutableState<Offset?>,
    private val lastSwapTargetIdState: MutableState<String?>,
    private val orderedFavorites: SnapshotStateList<Contact>,
    private val simPref: Int,
    private val pendingCallNumberState: MutableState<String?>,
    private val showSimPickerState: MutableState<Boolean>
) {
    @Composable
    fun invoke() {
        // Selection is keyed by contact id, so a card keeps its checked state when the grid is
        // reordered.
        val isFavSelected = selectedFavoritesState.value.contains(contact.id)
        val isSelectionMode = selectionModeState.value
        val isBeingDragged = draggedContactIdState.value == contact.id
        // Only the card whose id matches the dragged id gets an offset; every other card receives
        // null and is laid out normally.
        val dragOffset = if (draggedContactIdState.value == contact.id) dragOffsetState.value else null
        // Keyed on contact so a recycled slot showing another contact reports its bounds under the
        // new id.
        val onBoundsReport: (LayoutCoordinates) -> Unit = remember(contact) {
            { coords: LayoutCoordinates ->
                itemBoundsMap[contact.id] = coords.boundsInWindow()
            }
        }
        // A card that leaves the grid takes its bounds along, so no drag matches them.
        DisposableEffect(contact.id) { onDispose { itemBoundsMap.remove(contact.id) } }
        val onDragStart: (Offset) -> Unit = remember(contact) {
            { touchOffset: Offset ->
                draggedContactIdState.value = contact.id
                // La posición absoluta inicial del dedo parte del topLeft del bound del item
                val b = itemBoundsMap[contact.id]
                // Bounds are window coordinates, so adding the touch offset gives the finger in
                // window space; before the first bounds report it falls back to the origin.
                fingerAbsPosState.value = (b?.topLeft ?: Offset.Zero) + touchOffset
                // El centro esperado del item flotante cuando el dedo está en fingerAbsPos
                expectedDraggedCenterState.value = b?.center ?: Offset.Zero
                lastSwapTargetIdState.value = null
                dragOffsetState.value = Offset.Zero
            }
        }
        // Callbacks capture the shared state holders rather than their values, so reading them
        // inside the lambda always sees the current gesture.
        val onDrag: (Offset) -> Unit = remember(contact) {
            drag@{ dragAmount: Offset ->
                val myId = contact.id
                // Drag events reaching a card that is not the dragged one are ignored, so only one
                // card can move the list.
                if (draggedContactIdState.value != myId) return@drag
                // Actualizar posición absoluta del dedo
                val newFingerPos = (fingerAbsPosState.value ?: Offset.Zero) + dragAmount
                fingerAbsPosState.value = newFingerPos
                // Actualizar offset visual (fuente de verdad del gesto)
                dragOffsetState.value = dragOffsetState.value + dragAmount

                // ── Reorder con el dedo ──────────────────────────────────
                // Comparamos la posición del dedo contra los centros de los bounds bajo el dedo
                // (bounds de los items VISIBLES en la grilla, no de la card flotante).
                val target = itemBoundsMap.entries
                    .filter { it.key != myId && it.value.contains(newFingerPos) }
                    .minByOrNull { (_, b) ->
                        val d = b.center - newFingerPos
                        // Squared distance keeps the same ordering as true distance without a
                        // square root; a centre 3 px right and 4 px down scores 25.
                        d.x * d.x + d.y * d.y   // distancia euclídea al cuadrado
                    } ?: return@drag

                val lastSwap = lastSwapTargetIdState.value
                // Without this guard the finger resting over the same target would swap again on
                // every drag event and make the cards flicker back and forth.
                if (target.key == lastSwap) return@drag

                val fromIdx = orderedFavorites.indexOfFirst { it.id == myId }
                val toIdx = orderedFavorites.indexOfFirst { it.id == target.key }
                // An id missing from the list, such as a stale bounds entry, gives -1 and skips
                // the move.
                if (fromIdx >= 0 && toIdx >= 0 && fromIdx != toIdx) {
                    // removeAt runs before add, so toIdx is used against the shortened list; this
                    // places the dragged item where the target was.
                    orderedFavorites.add(toIdx, orderedFavorites.removeAt(fromIdx))
                    // Al insertar, el item flotante salta a la nueva celda del target.
                    // El centro esperado del dedo = centro del target visible (ya en su nueva pos).
                    val fromCenter = expectedDraggedCenterState.value ?: target.value.center
                    expectedDraggedCenterState.value = target.value.center
                    // Compensar dragOffsetState con el salto de celda (del centro anterior al del target)
                    dragOffsetState.value = dragOffsetState.value + fromCenter - target.value.center
                    // The target is remembered only after a real move, so a target skipped by the
                    // index check can still trigger a swap later.
                    lastSwapTargetIdState.value = target.key
                }
            }
        }
        // Keyed only on prefs because it reads no contact; the order saved is whatever the drag
        // loop left in orderedFavorites.
        val onDrop: () -> Unit = remember(prefs) {
            drop@{
                // A drop without an active drag, or a second drop, saves nothing.
                if (draggedContactIdState.value == null) return@drop
                // El orden ya se actualizó durante el arrastre; se guarda tal cual
                saveFavoritesOrder(prefs, orderedFavorites)

                draggedContactIdState.value = null
                fingerAbsPosState.value = null
                expectedDraggedCenterState.value = null
                lastSwapTargetIdState.value = null
                dragOffsetState.value = Offset.Zero
            }
        }
        // Same reset as after a drop but without saving, so the on-screen order stays and is not
        // persisted.
        val onCancel: () -> Unit = remember {
            {
                // Cancelar: limpiar el estado del arrastre
                draggedContactIdState.value = null
                fingerAbsPosState.value = null
                expectedDraggedCenterState.value = null
                lastSwapTargetIdState.value = null
                dragOffsetState.value = Offset.Zero
            }
        }
        val onToggleSelection: () -> Unit = remember(contact) {
            {
                selectedFavoritesState.value = if (selectedFavoritesState.value.contains(contact.id))
                    selectedFavoritesState.value - contact.id
                else
                    selectedFavoritesState.value + contact.id
            }
        }
        val onLongPressContact: () -> Unit = remember(contact) {
            {
                // The first long press enters selection mode with just this contact; later long
                // presses toggle it like a tap.
                if (!selectionModeState.value) {
                    selectionModeState.value = true
                    selectedFavoritesState.value = setOf(contact.id)
                } else {
                    selectedFavoritesState.value = if (selectedFavoritesState.value.contains(contact.id))
                        selectedFavoritesState.value - contact.id
                    else
                        selectedFavoritesState.value + contact.id
                }
            }
        }
        // simPref is in the keys, so a changed SIM preference gives a new action.
        val onCallClick: () -> Unit = remember(prefs, contact, context, callPermissionLauncher, navigator, simPref) {
            ContactTapAction(prefs, contact, context, simPref, callPermissionLauncher, navigator, pendingCallNumberState, showSimPickerState)
        }
        FavoriteContactCard(
            contact = contact,
            contactsVM = contactsVM,
            navigator = navigator,
            context = context,
            isSelected = isFavSelected,
            isSelectionMode = isSelectionMode,
            isBeingDragged = isBeingDragged,
            dragOffset = dragOffset,
            onBoundsReport = onBoundsReport,
            onDragStart = onDragStart,
            onDrag = onDrag,
            onDrop = onDrop,
            onCancel = onCancel,
            onToggleSelection = onToggleSelection,
            onLongPressContact = onLongPressContact,
            onCallClick = onCallClick
        )
    }
}
