/*
 * Builds one favorites-grid cell per index: it takes the contact at that index and renders a
 * FavoriteCardContent for it inside RivoScrollAnimatedItem. Every selection, drag, bounds, order
 * and call/SIM-picker state holder is passed through unchanged, so all cards read and write the
 * same objects. That sharing is what lets a drag in one card work: every card reports its bounds
 * into itemBoundsMap, and the dragged card reorders orderedFavorites against those bounds.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.components.RivoScrollAnimatedItem
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

// ── Composable para cada ítem de la grilla de favoritos ──────────────────────
// Envuelve la tarjeta del contacto en RivoScrollAnimatedItem.
class FavoriteGridItem(
    private val items: List<Contact>,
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
    /**
     * Called with a grid index; index must lie within items, or the lookup below throws
     * IndexOutOfBoundsException.
     */
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The contact is resolved from items at each call, so the card follows whatever item now
        // sits at this index.
        val contact = items[index]
        // The whole card, including its gesture and bounds callbacks, is composed inside the
        // animated wrapper's content lambda.
        RivoScrollAnimatedItem {
            // A fresh FavoriteCardContent is built on each pass. It holds only references, and its
            // callbacks are remembered in its own invoke() composition, keyed on the contact.
            FavoriteCardContent(
                    contact = contact,
                    contactsVM = contactsVM,
                    navigator = navigator,
                    context = context,
                    prefs = prefs,
                    callPermissionLauncher = callPermissionLauncher,
                    selectedFavoritesState = selectedFavoritesState,
                    selectionModeState = selectionModeState,
                    draggedContactIdState = draggedContactIdState,
                    dragOffsetState = dragOffsetState,
                    itemBoundsMap = itemBoundsMap,
                    fingerAbsPosState = fingerAbsPosState,
                    expectedDraggedCenterState = expectedDraggedCenterState,
                    lastSwapTargetIdState = lastSwapTargetIdState,
                    orderedFavorites = orderedFavorites,
                    simPref = simPref,
                    pendingCallNumberState = pendingCallNumberState,
                    showSimPickerState = showSimPickerState
                ).invoke()
        }
    }
}
