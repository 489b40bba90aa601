/*
 * Adapts a Lifecycle to two callbacks: ON_START runs onResume, ON_STOP runs onPause, and all other
 * events are ignored.
 */
package adn.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.ad.Destroyable

class LifecycleStartStopObserver(
    private val lifecycle: Lifecycle,
    onResume: () -> Unit,
    onPause: () -> Unit,
): Destroyable {

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> onResume()
            Lifecycle.Event.ON_STOP -> onPause()
            else -> {} // ignored
        }
    }

    init {
        // Because the observer is registered on construction, it receives ON_START at once if the
        // lifecycle is already started; destroy is the only way to detach it.
        lifecycle.addObserver(observer)
    }

    override fun destroy() {
        lifecycle.removeObserver(observer)
    }
}
