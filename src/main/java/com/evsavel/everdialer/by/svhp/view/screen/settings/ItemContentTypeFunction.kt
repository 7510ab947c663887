/*
 * Turns an item-to-content-type function into a lookup by index over a fixed list.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
