package ad.playback

import adn.util.LifecycleBindable
import model.Creative.Linear as CallRequest
import model.CallState
import app.ad.Destroyable

internal interface CallSession : Destroyable, LifecycleBindable {

  /**
   * Suspends, so it must be called from a coroutine or suspend function.
   */
  suspend fun sendRequest(
    callRequest: CallRequest,
  )

  fun connect(callState: CallState, listener: CallEventListener)

}
