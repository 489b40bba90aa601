/*
 * Renderer of a linear creative: load takes the creative, initialize the config and event
 * listener.
 */
package ad.playback

import adn.util.LifecycleBindable
import model.Creative
import model.VastAdConfig
import app.ad.Destroyable

internal interface LinearRenderer : Destroyable, LifecycleBindable {

  suspend fun load(
    linear: Creative.Linear,
  )

  fun initialize(config: VastAdConfig, listener: LinearInteractor)

}
