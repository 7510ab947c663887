package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyListState

// Scrolls the list back to its first item.
internal suspend fun scrollToTop(listState: LazyListState) {
    // Animated, so this suspends until the scroll finishes and must run inside a coroutine.
    listState.animateScrollToItem(0)
}
