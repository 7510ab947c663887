/*
 * Ignores the item it receives and always returns null.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

object NullItemKey : Function1<Any, Any?> {
  override fun invoke(item: Any): Any? = null
}
