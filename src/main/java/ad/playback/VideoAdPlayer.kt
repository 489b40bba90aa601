/*
 * Plays one ad video through an ExoPlayer shown in a StyledPlayerView and reports playback through
 * state flows. load builds the player once, attaches the shared listener and the media, then marks
 * the player ready and starts it. The listener feeds playing state, completion, errors and the
 * first frame into the flows. A collector started in init watches isPlaying and runs a polling job
 * that publishes position and duration while the video plays. Lifecycle callbacks route to pause
 * and resume, and destroy cancels the coroutine scope before releasing the player.
 */
package ad.playback

import android.content.Context
import adn.util.LifecycleStartStopObserver
import androidx.lifecycle.Lifecycle
import ad.playback.PlaybackMessage
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class VideoAdPlayer(
    private val context: Context,
    private val playerView: StyledPlayerView
) : AdPlayer {

    private var player: ExoPlayer? = null
    private var lifecycleObserver: LifecycleStartStopObserver? = null
    /**
     * Gate for resume: load sets it, and it is cleared when playback ends or on release, so a
     * lifecycle resume does not start an unloaded or finished ad.
     */
    private var ready = false

    override var isMuted: Boolean = false
        set(value) {
            field = value
            // Without a player the value is only stored, and load applies it.
            player?.let { applyMuted(it, value) }
        }

    private var lastPosition = 0L

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(playing: Boolean) {
            super.onIsPlayingChanged(playing)
            isPlayingFlow.value = playing
        }

        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            if (state == Player.STATE_ENDED) {
                // Falls back to 1 when the player is gone, so the completion message still carries
                // a non-zero duration.
                mutableProgressFlow.publishProgress(PlaybackMessage.CompletionEvent(player?.duration ?: 1L))
                ready = false
                lastPosition = 0L
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            mutableErrorFlow.value = "VideoError: ${error.errorCodeName}"
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            mutableFirstFrameFlow.value = true
        }
    }

    private val mutableErrorFlow = MutableStateFlow<String?>(null)
    override val errorFlow: StateFlow<String?> = mutableErrorFlow
    private val mutableProgressFlow = MutableStateFlow<PlaybackMessage?>(null)
    override val progressFlow: StateFlow<PlaybackMessage?> = mutableProgressFlow
    private val isPlayingFlow = MutableStateFlow(false)

    override val isPlaying: StateFlow<Boolean> = isPlayingFlow

    private val mutableFirstFrameFlow = MutableStateFlow(false)
    override val firstFrameFlow: StateFlow<Boolean> = mutableFirstFrameFlow

    override fun load(url: String?) {
        // Only the first call builds the player and sets media; later calls ignore the url and
        // just resume the existing player.
        if (player == null) {

            player = ExoPlayer.Builder(context).setHandleAudioBecomingNoisy(true).build().apply {

                playWhenReady = false
                addListener(playerListener)
                applyMuted(this, isMuted)
            }

            prepareMedia(player, url)
            playerView.useController = false
            playerView.player = player
        }
        // Set on every call, so load also re-arms resume after playback has ended.
        ready = true
        resume()
    }

    fun pause() {
        playerView.onPause()
        player?.pause()
    }

    fun resume() {
        if (!ready)
            return

        playerView.onResume()
        player?.play()
    }

    override fun destroy() {
        // Cancelling the scope first stops the isPlaying collector and the polling loop before the
        // player is released.
        coroutineScope.cancel()
        lifecycleObserver?.destroy()
        lifecycleObserver = null
        release()
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        // Only the first lifecycle is bound; further calls are ignored until destroy clears the
        // observer.
        if (lifecycleObserver != null) return

        lifecycleObserver = LifecycleStartStopObserver(
            lifecycle,
            onResume = ::resume,
            onPause = ::pause
        )
    }

    private fun applyMuted(targetPlayer: ExoPlayer, muted: Boolean) {
        targetPlayer.volume = if (muted) 0f else 1f
    }

    private fun release() {
        // runCatching swallows any exception so destroy finishes quietly; a failure partway
        // through skips the remaining steps.
        runCatching {
            playerView.onPause()
            playerView.player = null
            player?.removeListener(playerListener)
            player?.release()
            player = null
            isPlayingFlow.value = false
            ready = false
        }
    }

    private fun MutableStateFlow<PlaybackMessage?>.publishProgress(progress: PlaybackMessage) {
        value = progress
    }

    private fun prepareMedia(targetPlayer: ExoPlayer?, source: String?) {
        source ?: return
        try {
            // Exceptions while setting or preparing the media item are turned into their toString
            // text on errorFlow instead of propagating.
            targetPlayer?.setMediaItem(MediaItem.fromUri(source))
            targetPlayer?.prepare()
        } catch (e: Exception) {
            mutableErrorFlow.value = "$e"
        }
    }

    // Coroutine scope
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private var progressJob: Job? = null

    /**
     * Must stay below coroutineScope and the flow properties, since initializers run in
     * declaration order and those properties would otherwise still be null here.
     */
    init {
        // Polls the playback position while the player is playing
        isPlaying.onEach {
            if (it) {
                progressJob?.cancel()
                progressJob = coroutineScope.launch {
                    // The first sample comes 500 ms after playback starts, then one every 500 ms;
                    // for example, 1.2 s of playback publishes at 0.5 s and 1.0 s.
                    delay(POLLING_DELAY)
                    while (true) {
                        // Samples are skipped while no player exists; the loop ends only by
                        // cancellation, when isPlaying turns false or the scope is cancelled.
                        player?.let { player ->
                            mutableProgressFlow.publishProgress(
                                PlaybackMessage.ProgressEvent(
                                    player.currentPosition,
                                    player.duration
                                )
                            )
                        }
                        delay(POLLING_DELAY)
                    }
                }
            } else {
                progressJob?.cancel()
            }
        }.launchIn(coroutineScope)
    }

    private companion object {
        private const val POLLING_DELAY = 500L
    }
}
