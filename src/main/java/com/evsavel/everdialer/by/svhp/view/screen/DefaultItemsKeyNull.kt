package com.evsavel.everdialer.by.svhp.view.screen

/**
 * Provider which returns null for every item.
 */
val DefaultItemsKeyNull: (item: Any?) -> Any? = { null }
