package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays a favourites icon.
 *
 * This composable shows a filled [Icons.Filled.Favorite] when [selected] is true,
 * or an outlined [Icons.Outlined.FavoriteBorder] otherwise.
 */
@Composable
internal fun MainActivityFavouritesIcon(selected: Boolean) {
    // Only the icon shape switches with selection; the description stays "Favourites" in both
    // states, so accessibility text never reports the selected state.
    Icon(
        imageVector = if (selected) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
        contentDescription = "Favourites",
        modifier = Modifier.size(24.dp)
    )
}
