package com.evsavel.everdialer.by.svhp.view.screen

// Clave del elemento que está en la posición dada
class ItemKeyAt(val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    /**
     * Only the key function decides the key; items[index] throws for an index outside the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
