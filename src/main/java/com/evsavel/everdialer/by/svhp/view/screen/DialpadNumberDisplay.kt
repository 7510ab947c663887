/*
 * Shows the typed number as a centred horizontal lazy row with one item per character. The row
 * scrolls to the newest character whenever the length changes. Drawing each character is left to
 * DialpadItemContent, which is built from the items, an easing curve, the theme's onSurface colour
 * and the text style.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// The typed number, one item per character keyed by index so each new character animates in.
@Composable
internal fun DialpadNumberDisplay(number: String, fontSize: Int) {
    val items = number.map { it to it }
    val listState = rememberLazyListState()
    // Keyed on the count, so typing or deleting scrolls to the last character, but an edit that
    // keeps the length does not scroll. An empty number has no last index, so the scroll is
    // skipped.
    LaunchedEffect(items.size) { if (items.isNotEmpty()) listState.animateScrollToItem(items.lastIndex) }
    val itemContent = DialpadItemContent(items, CubicBezierEasing(0.16f, 1f, 0.3f, 1f), MaterialTheme.colorScheme.onSurface,
        TextStyle(fontSize = fontSize.sp, fontWeight = FontWeight.Medium))
    LazyRow(Modifier.fillMaxWidth(), state = listState, horizontalArrangement = Arrangement.Center) {
        // Items are keyed by position, so deleting the last character removes only that item, and
        // the remaining ones keep their identity instead of animating in again.
        itemsIndexed(items, key = { i, _ -> i }) { i, _ -> itemContent.invoke(this, i) }
    }
}
