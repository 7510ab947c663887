/*
 * A function that returns null for every item, whatever its type.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

internal object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
