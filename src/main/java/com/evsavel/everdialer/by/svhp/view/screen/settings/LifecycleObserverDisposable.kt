/*
 * Removes the observer from the owner's lifecycle when the Compose disposable effect ends.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner?,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // With a null owner, or an owner whose lifecycle is null, dispose does nothing.
        owner?.lifecycle?.removeObserver(observer)
    }
}
