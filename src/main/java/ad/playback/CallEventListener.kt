package ad.playback

import ad.playback.CallMessage
import app.ad.ClickCoordinate

/**
 * CallSession.connect delivers a session's call events to this listener.
 */
interface CallEventListener {

  fun setMuted(muted: Boolean)

  fun setCameraEnabled(enabled: Boolean)

  fun onConnected()

  fun onDisconnected()

  fun onJoined(clickCoordinate: ClickCoordinate?)

  fun onMessage(message: CallMessage)

  fun onError(message: String)

  fun onReconnecting()

}
