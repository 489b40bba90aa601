package ad.playback

import ad.playback.PlaybackMessage
import app.ad.ClickCoordinate

/**
 * LinearRenderer.initialize delivers a renderer's playback events to this listener.
 */
interface LinearInteractor {

  fun onMuteChanged(muted: Boolean)

  fun onPlayingChanged(playing: Boolean)

  fun onPrivacyClick()

  fun onFirstFrame()

  fun onVideoClick(clickCoordinate: ClickCoordinate?)

  fun onMessage(message: PlaybackMessage)

  fun onError(message: String)

  fun onSkipClick()

}
