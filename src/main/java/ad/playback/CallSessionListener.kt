package ad.playback

import app.ad.Destroyable
import kotlinx.coroutines.flow.Flow

interface CallSessionListener : Destroyable, CallEventListener {

  fun observeState(): Flow<PlaybackEvent>

  /**
   * Suspends, so it must be called from a coroutine or suspend function.
   */
  suspend fun fetchLatest()

}
