package com.evsavel.everdialer.by.svhp.view.screen

// Devuelve siempre null para cualquier elemento
object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null tells a lazy list to use the item's position as its key.
     */
    override fun invoke(item: Any?): Any? = null
}
