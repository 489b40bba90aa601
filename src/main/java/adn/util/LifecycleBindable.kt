/*
 * Contract for objects that attach themselves to a given Lifecycle.
 */
package adn.util

import androidx.lifecycle.Lifecycle

interface LifecycleBindable {
    fun bindLifecycle(lifecycle: Lifecycle)
}
