package com.evsavel.everdialer.by.svhp.view.screen

/**
 * Calls the content type lambda directly with the item at the given index.
 */
class DefaultItemsContentTypeLookup(
    private val contentType: (Nothing) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The lambda is cast to accept Any?, so a mismatched item type fails only when the lambda
     * touches it, not at construction.
     */
    @Suppress("UNCHECKED_CAST") override fun invoke(index: Int): Any? =
        (contentType as (Any?) -> Any?)(items[index])
}
