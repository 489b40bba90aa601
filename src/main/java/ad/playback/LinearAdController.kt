/*
 * Extends Destroyable and LinearInteractor with a playback event stream and a suspending start.
 */
package ad.playback

import app.ad.Destroyable
import kotlinx.coroutines.flow.Flow

interface LinearAdController : Destroyable, LinearInteractor {

  fun observeEvents(): Flow<PlaybackEvent>

  suspend fun start()

}
