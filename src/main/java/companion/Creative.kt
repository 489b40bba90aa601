/*
 * Contract for a companion creative that is initialized with config and listener, loaded from
 * markup, shown, released and destroyed, and that exposes its TaskState.
 */
package companion

import adn.util.LifecycleBindable
import app.ad.Destroyable
import app.ad.TaskState
import model.VastAdConfig
import model.Creative.Companion as CreativeMarkup

interface Creative : Destroyable, LifecycleBindable {
    val state: TaskState

    suspend fun loadCreative(creative: CreativeMarkup)

    fun initialize(
        config: VastAdConfig,
        listener: CreativeListener,
    )

    fun show()

    fun release()
}
