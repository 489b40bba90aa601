package linear

import ad.playback.PlaybackMessage
import ad.playback.LinearRenderer
import ad.playback.LinearAdController
import ad.playback.PlaybackEvent
import app.ad.ClickCoordinate
import core.services.UrlOpener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import model.VastAdConfig
import model.Creative

/**
 * Plays the video of a VAST ad in [session] as [config] lays it out, opens the click-through and
 * privacy pages, and reports what happens as [PlaybackEvent]s.
 */
internal class LinearController(
    private val linearAd: Creative.Linear,
    private val session: LinearRenderer,
    private val urlOpener: UrlOpener,
    private val config: VastAdConfig,
) : LinearAdController {

    /**
     * Buffered, so the session's callbacks never wait for the collector.
     */
    private val playbackEvents = MutableSharedFlow<PlaybackEvent>(extraBufferCapacity = 64)

    override fun observeEvents(): Flow<PlaybackEvent> = playbackEvents

    override suspend fun start() {
        session.initialize(config, this)
        session.load(linearAd)
    }

    override fun destroy() = session.destroy()

    override fun onMuteChanged(muted: Boolean) {}

    override fun onPlayingChanged(playing: Boolean) {}

    /** The privacy button was clicked. */
    override fun onPrivacyClick() {
        urlOpener.open(config.privacyUrl)
    }

    /** The first frame is on screen. */
    override fun onFirstFrame() {
        playbackEvents.tryEmit(PlaybackEvent.DisplayedEvent)
    }

    /** The video was clicked. */
    override fun onVideoClick(clickCoordinate: ClickCoordinate?) {
        linearAd.clickThrough?.let { urlOpener.open(it) }
        playbackEvents.tryEmit(PlaybackEvent.ClickThroughEvent(clickCoordinate))
    }

    override fun onMessage(message: PlaybackMessage) {
        if (message is PlaybackMessage.CompletionEvent) {
            playbackEvents.tryEmit(PlaybackEvent.CompleteEvent)
        }
    }

    override fun onError(message: String) {
        playbackEvents.tryEmit(PlaybackEvent.ErrorEvent(message))
    }

    /** The skip button was clicked. */
    override fun onSkipClick() {
        playbackEvents.tryEmit(PlaybackEvent.SkipEvent)
    }
}
