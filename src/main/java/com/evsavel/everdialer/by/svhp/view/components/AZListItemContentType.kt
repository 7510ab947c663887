package com.evsavel.everdialer.by.svhp.view.components

import com.evsavel.everdialer.by.svhp.modal.data.Contact

/**
 * Content type lambda for the contacts Lazy column.
 * All contact items share the same type "contact".
 */
internal class AZListItemContentType(private val items: List<Contact>) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		// Reading the item keeps the bounds check, so a stale index throws even though every item
		// maps to one type.
		items[index]
		return "contact"
	}
}
