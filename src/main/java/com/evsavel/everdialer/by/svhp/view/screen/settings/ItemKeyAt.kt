/*
 * Maps a list index to the key computed for that item.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

class ItemKeyAt(
  private val key: Function1<Any?, Any>,
  private val items: List<Any>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
