/*
 * Turns a list index into the content type of the item at that index.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

class ItemContentTypeAt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
