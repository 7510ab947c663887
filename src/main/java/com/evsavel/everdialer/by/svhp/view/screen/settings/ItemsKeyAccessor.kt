/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

class ItemsKeyAccessor(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
override fun invoke(
index: Int, ) = key(items[index])
}
