package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenu
import com.evsavel.everdialer.by.svhp.view.components.RivoDropdownMenuItem
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

internal fun setIsPressed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowMenu(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setIsDraggingLocally(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Grid tile of the favourites grid ([FavoriteCardContent]): photo and name; tap calls, long press
 * opens the menu (or toggles in selection mode), long press and move drags the tile.
 */
@Composable
internal fun FavoriteContactCard(
    contact: Contact, contactsVM: ContactsViewModel, navigator: DestinationsNavigator, context: Context,
    isSelected: Boolean, isSelectionMode: Boolean, isBeingDragged: Boolean, dragOffset: Offset?,
    onBoundsReport: (LayoutCoordinates) -> Unit, onDragStart: (Offset) -> Unit, onDrag: (Offset) -> Unit,
    onDrop: () -> Unit, onCancel: () -> Unit, onToggleSelection: () -> Unit, onLongPressContact: () -> Unit,
    onCallClick: () -> Unit
) {
    val isPressed = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val isDraggingLocally = remember { mutableStateOf(false) }
    val visible = remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    LaunchedEffect(Unit) { showTile(visible) }
    val alpha by animateFloatAsState(if (visible.value) 1f else 0f, label = "tileAlpha")
    val scale by animateFloatAsState(
        when { isBeingDragged -> 1.08f; isPressed.value || showMenu.value -> 0.93f; else -> 1f }, label = "tileScale"
    )
    Box(
        Modifier.onGloballyPositioned(onBoundsReport).zIndex(if (isBeingDragged) 10f else 0f)
            .graphicsLayer {
                this.alpha = alpha; scaleX = scale; scaleY = scale
                dragOffset?.let { translationX = it.x; translationY = it.y }
            }
            .pointerInput(isSelectionMode) {
                try {
                    favoriteDragHandler(onDrop, isSelectionMode, onToggleSelection, onCallClick, onDragStart, onDrag, isPressed, haptic, showMenu, isDraggingLocally)
                } finally {
                    // The gesture scope was cancelled mid-drag: the drag is dropped without saving.
                    if (isDraggingLocally.value) { isDraggingLocally.value = false; onCancel() }
                }
            }
    ) {
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow
        ) {
            Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                ContactPhotoView(
                    contact.photoUri, contact.name, contact.phoneNumbers.firstOrNull() ?: "",
                    Modifier.fillMaxWidth().aspectRatio(1f).graphicsLayer { clip = true; shape = RoundedCornerShape(16.dp) },
                    fallbackSize = 40.dp, showInitials = true
                )
                Text(contact.name, Modifier.padding(top = 6.dp), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            }
        }
        AnimatedVisibility(isSelectionMode, Modifier.align(Alignment.TopEnd).padding(6.dp)) {
            FavoriteContactCardSurfaceContent(isSelected, onToggleSelection)(this)
        }
        RivoDropdownMenu(showMenu.value, { showMenu.value = false }) {
            RivoDropdownMenuItem(text = "Select", onClick = { showMenu.value = false; onLongPressContact() })
            RivoDropdownMenuItem(text = "Details", onClick = {
                showMenu.value = false; navigator.navigate(ContactDetailsScreenDestination(contact.id))
            })
            RivoDropdownMenuItem(text = "Remove from favorites", onClick = { showMenu.value = false; contactsVM.toggleFavorite(contact) }, isDestructive = true)
        }
    }
}
