/*
 * Serves as the result of a DisposableEffect, removing the given observer from the owner's
 * lifecycle when the effect is disposed, so the observer stops receiving lifecycle events.
 */
package care.hime.myhime.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnScreenShownDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
