/*
 * Turns a per-item span function into the index-based form a lazy grid asks for, looking each item
 * up in items.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Span del elemento que está en la posición dada
class ItemSpanAt(
    val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Index must be within items' range.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
