/*
 * A content-type function that returns null for any item, giving every item the same type.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

object ItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
