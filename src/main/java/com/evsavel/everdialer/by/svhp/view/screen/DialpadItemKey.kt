/*
 * Turns a list index into a lazy-list key by giving the index and its item to key.
 */
package com.evsavel.everdialer.by.svhp.view.screen

internal class DialpadItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Pair<Char, Char>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
