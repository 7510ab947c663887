package com.evsavel.everdialer.by.svhp.view.screen

/**
 * Calls the key lambda directly with the item at the given index.
 */
class DefaultItemsKeyLookup(
    private val key: (Nothing) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The key lambda's declared item type is erased here; an item of the wrong type fails with
     * ClassCastException inside the lambda.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(index: Int): Any = (key as (Any?) -> Any)(items[index])
}
