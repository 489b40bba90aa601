package linear

import ad.playback.CallMessage
import ad.playback.CallSession
import ad.playback.CallSessionListener
import ad.playback.PlaybackEvent
import app.ad.ClickCoordinate
import core.services.UrlOpener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import model.CallState
import model.Creative

/**
 * Plays the video of a VAST ad in [session] as [config] lays it out, opens the click-through and
 * privacy pages, and reports what happens as [PlaybackEvent]s.
 */
internal class LinearController(
    private val linearAd: Creative.Linear,
    private val session: CallSession,
    private val urlOpener: UrlOpener,
    private val config: CallState,
) : CallSessionListener {

    /**
     * Buffered, so the session's callbacks never wait for the collector.
     */
    private val playbackEvents = MutableSharedFlow<PlaybackEvent>(extraBufferCapacity = 64)

    override fun observeState(): Flow<PlaybackEvent> = playbackEvents

    override suspend fun fetchLatest() {
        session.connect(config, this)
        session.sendRequest(linearAd)
    }

    override fun destroy() = session.destroy()

    override fun setMuted(muted: Boolean) {}

    override fun setCameraEnabled(enabled: Boolean) {}

    /** The privacy button was clicked. */
    override fun onConnected() {
        urlOpener.open(config.privacyUrl)
    }

    /** The first frame is on screen. */
    override fun onDisconnected() {
        playbackEvents.tryEmit(PlaybackEvent.DisplayedEvent)
    }

    /** The video was clicked. */
    override fun onJoined(clickCoordinate: ClickCoordinate?) {
        linearAd.clickThrough?.let { urlOpener.open(it) }
        playbackEvents.tryEmit(PlaybackEvent.ClickThroughEvent(clickCoordinate))
    }

    override fun onMessage(message: CallMessage) {
        if (message is CallMessage.CompletionEvent) {
            playbackEvents.tryEmit(PlaybackEvent.CompleteEvent)
        }
    }

    override fun onError(message: String) {
        playbackEvents.tryEmit(PlaybackEvent.ErrorEvent(message))
    }

    /** The skip button was clicked. */
    override fun onReconnecting() {
        playbackEvents.tryEmit(PlaybackEvent.SkipEvent)
    }
}
