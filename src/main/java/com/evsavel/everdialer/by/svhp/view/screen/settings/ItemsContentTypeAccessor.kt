/*
 * Maps a list index to the content type of the item at that index.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

class ItemsContentTypeAccessor(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
override fun invoke(
index: Int, ) = contentType(items[index])
}
