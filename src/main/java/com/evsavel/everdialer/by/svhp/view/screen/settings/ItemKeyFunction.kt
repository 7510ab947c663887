/*
 * Maps a list index to that item's key through the given key function.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

internal class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key.invoke(items[index])
}
