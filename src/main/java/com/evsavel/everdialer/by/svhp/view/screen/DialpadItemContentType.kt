package com.evsavel.everdialer.by.svhp.view.screen

internal class DialpadItemContentType(
    private val items: List<Pair<Char, Char>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup only checks the index
        items[index]
        return null
    }
}
