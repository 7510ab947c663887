/*
 * Draws the favorites selection bar on a full-width surface with the theme's primary container
 * colour and a 4 dp shadow. The five shared states pass unchanged to FavoritesSelectionBar, which
 * reads and writes them. The look of the bar stays here and its behaviour stays there.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact

internal class FavoritesAnimatedSelectionBar(
    private val selectionMode: MutableState<Boolean>,
    private val selectedFavorites: MutableState<Set<String>>,
    private val showFavSelectionMenu: MutableState<Boolean>,
    private val favorites: List<Contact>,
    private val showFavDeleteConfirm: MutableState<Boolean>
) {
    /**
     * Because it is an extension on AnimatedVisibilityScope, this can only be called from inside
     * animated-visibility content.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primaryContainer,
            shadowElevation = 4.dp
        ) {
            with(FavoritesSelectionBar(selectionMode, selectedFavorites, showFavSelectionMenu, favorites, showFavDeleteConfirm)) { Content() }
        }
    }
}
