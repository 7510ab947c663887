/*
 * Draws the contact's favorite heart icon: filled and red when the flag is set, otherwise outlined
 * and tinted with the surrounding content color.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class FavoriteIconContent(private val isFavorite: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag is read-only, so showing a changed state takes a new instance.
        Icon(
            if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = "Favorite",
            tint = if (isFavorite) Color.Red else LocalContentColor.current
        )
    }
}
