package com.evsavel.everdialer.by.svhp.view.components

/**
 * Key lambda for the contacts Lazy column.
 */
internal class AZListItemKey(val key: (index: Int, item: Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		// Index must be in range of items; an out-of-range index throws instead of producing a
		// key.
		return key(index, items[index])
	}
}
