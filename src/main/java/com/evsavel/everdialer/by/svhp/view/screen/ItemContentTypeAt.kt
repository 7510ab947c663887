package com.evsavel.everdialer.by.svhp.view.screen

// Tipo de contenido del elemento que está en la posición dada
class ItemContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Adapts a per-item content type to the grid's index-based lookup; a null result puts the item
     * in the default type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
