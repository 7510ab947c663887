/*
 * Unregisters the receiver from its context once the owning Compose disposable effect leaves
 * composition.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class ReceiverDisposableEffect(
	private val context: Context,
	private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
	override fun dispose() {
		context.unregisterReceiver(receiver)
	}
}
