/*
 * Hosts a VAST linear video ad: it inflates its layout, wires a VideoAdPlayer to the video view,
 * and overlays mute, privacy, skip and call-to-action controls plus a progress bar. In init it
 * launches collectors on player flows (playing state, progress, errors, first frame) on a
 * main-thread scope and forwards each event to the LinearInteractor. The interactor is null until
 * initialize, so events that arrive earlier only update the view. Call initialize to style the
 * controls from the VastAdConfig, then load to start playback and the skip countdown, and destroy
 * to stop everything.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import ad.playback.AdPlayer
import ad.playback.LinearInteractor
import ad.playback.LinearRenderer
import ad.playback.VideoAdPlayer
import ad.playback.PlaybackMessage
import model.Creative
import model.VastAdConfig
import ads.ui.AdChildView
import ads.ui.AdItemView
import ads.ui.AdRenderable
import ads.ui.alignChild
import ads.ui.alignItem
import ads.ui.alignRenderable
import ads.ui.secondsToMillis
import ads.ui.setOnTapListener
import app.ad.ClickCoordinate
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds

/**
 * A [LinearRenderer] that renders a linear ad according to a [VastAdConfig].
 *
 * It uses a [StyledPlayerView] as the main view to display the video content.
 *
 * To render this View, [initialize] it with a [VastAdConfig] and then [load] the video.
 */
internal class LinearRendererImpl(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), LinearRenderer {

    //Scope of the view.
    private val scope = CoroutineScope(Dispatchers.Main)

    private val videoView: StyledPlayerView
    private val player: AdPlayer
    private val progressBar: ProgressBar
    private val ctaButton: AdRenderable
    /**
     * Collectors launched in init on scope; destroy cancels them.
     */
    private val jobs: List<Job>
    private val muteButton: AdItemView
    private val privacyButton: AdItemView
    private val skipButton: AdChildView

    /**
     * Set by initialize and cleared by destroy; every callback goes through ?. so nothing is
     * forwarded outside that window.
     */
    private var interactor: LinearInteractor? = null

    init {
        inflate(context, LayoutIds.adn__view_linear_renderer, this)

        val clickThroughView = findViewById<View>(ViewIds.adn__linearClickThroughView)
        clickThroughView.tag = "AdLinearClickThrough"
        // The tap is sent with the skip button's view as well as the click-through view, and
        // applyClickRatioOverride is called on the skip button before the coordinate is built.
        clickThroughView.setOnTapListener { event ->
            skipButton.applyClickRatioOverride()
            interactor?.onVideoClick(ClickCoordinate.create(event, clickThroughView, skipButton as View))
        }

        // video view
        videoView = findViewById(ViewIds.adn__linearVideoView)

        player = VideoAdPlayer(context, videoView)

        // indeterminate progress
        progressBar = findViewById(ViewIds.adn__linearProgressBar)

        ctaButton = findViewById<View>(ViewIds.adn__ctaButton) as AdRenderable

        // Each flow collector starts as soon as the view is constructed, before initialize, and
        // runs on the main thread so it can touch views directly.
        jobs = buildList {

            // keep the screen on while playing
            add(player.isPlaying.onEach {
                interactor?.onPlayingChanged(it)
                // The screen stays awake exactly while the player reports playing, and the flag
                // drops again when playback stops.
                videoView.keepScreenOn = it
            }.launchIn(scope))

            // playback message
            add(player.progressFlow.filterNotNull().onEach { message ->
                interactor?.onMessage(message)
                // Progress runs even without an interactor, but updateProgress ignores it once the
                // bar is disabled.
                updateProgress(message)
            }.launchIn(scope))

            add(player.errorFlow.filterNotNull().onEach { message ->
                interactor?.onError(message)
            }.launchIn(scope))

            // only react to true values
            add(player.firstFrameFlow.filter { it }.onEach {
                // A false value from firstFrameFlow is filtered out, so onFirstFrame fires only
                // for true emissions.
                interactor?.onFirstFrame()
            }.launchIn(scope))
        }

        // video player controls
        muteButton = findViewById<GenericIconButtonImpl>(ViewIds.adn__linearMuteButton).apply {
            setOnClick {
                // The new state is the inverse of the player's current mute flag, so repeated taps
                // toggle it and the icon and the interactor follow.
                val isMute = !player.isMuted
                setIsMute(isMute)
                interactor?.onMuteChanged(isMute)
            }
        }

        privacyButton = findViewById<GenericIconButtonImpl>(ViewIds.adn__linearPrivacyButton).apply {
            setOnClick {
                interactor?.onPrivacyClick()
            }
        }

        skipButton = findViewById<CountdownButtonImpl>(ViewIds.adn__linearSkipButton).apply {
            setOnClick {
                interactor?.onSkipClick()
            }
        }
    }

    /**
     * When progress is off, the bar is hidden and disabled, and disabling is what makes
     * updateProgress skip later events.
     */
    private fun updateLoadingIndicator(state: VastAdConfig) {
        if (state.progressEnabled) {
            val colors = state.style.progressColor

            progressBar.apply {
                visibility = View.VISIBLE
                isEnabled = true
                indeterminateTintList = ColorStateList.valueOf(colors)
            }
        } else {
            progressBar.apply {
                visibility = View.GONE
                isEnabled = false
            }
        }
    }

    private fun updateSkipButton(state: VastAdConfig) {
        if (state.skipEnabled) {
            val model = state.style.skipButton

            skipButton.apply {
                // skipDelay goes through secondsToMillis to give the countdown duration, and the
                // countdown itself only begins when load calls startCountdown.
                setCountdown(durationMs = state.skipDelay.secondsToMillis(), model.mode)
                setVisible(true)
                this@LinearRendererImpl.alignChild(this, model)
                setRenderData(model = model)
                tag = "AdSkip"
            }
        } else {
            skipButton.setVisible(false)
        }
    }

    /**
     * The inactive icon means muted and the active icon means sound on; the player flag is written
     * last.
     */
    private fun setIsMute(isMute: Boolean) {
        if (isMute) {
            muteButton.showInactiveIcon()
        } else {
            muteButton.showActiveIcon()
        }
        player.isMuted = isMute
    }

    private fun updateProgress(message: PlaybackMessage) {
        if (!progressBar.isEnabled) return
        if (message is PlaybackMessage.ProgressEvent) {
            // Linear Progress Event
            progressBar.max = message.duration.toInt()
            // Values are truncated by toInt; for example, duration 30000 and position 12000 give
            // max 30000 and progress 12000.
            progressBar.progress = message.position.toInt()
        }
    }

    private fun updateCtaButton(state: VastAdConfig) {
        if (state.ctaEnabled) {
            val model = state.style.ctaButton

            ctaButton.apply {
                setVisible(true)
                this@LinearRendererImpl.alignRenderable(this, model)
                setRenderData(model = model)
            }
        } else {
            ctaButton.setVisible(false)
        }
    }

    /**
     * Unlike the other controls, the privacy button has no enabled flag and is always shown.
     */
    private fun updatePrivacyButton(state: VastAdConfig) {
        val model = state.style.privacyButton

        privacyButton.apply {
            setVisible(true)
            this@LinearRendererImpl.alignItem(this, model)
            setRenderData(model = model)
        }
    }

    private fun updateMuteButton(state: VastAdConfig) {
        if (state.muteEnabled) {
            val model = state.style.muteButton

            muteButton.apply {
                setVisible(true)
                this@LinearRendererImpl.alignItem(this, model)
                setRenderData(model = model)
            }
        } else {
            muteButton.setVisible(false)
        }
        // Runs even when the mute button is hidden, so the configured muted state always reaches
        // the player.
        setIsMute(isMute = state.muted)
    }

    /**
     * Hides the view, stops the collectors and scope, releases the skip button and player, and
     * drops the interactor so late events go nowhere.
     */
    override fun destroy() {
        this.setVisibility(View.GONE)
        jobs.forEach(Job::cancel)
        scope.cancel()
        skipButton.destroy()
        player.destroy()
        interactor = null
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        player.bindLifecycle(lifecycle)
        skipButton.bindLifecycle(lifecycle)
    }

    override suspend fun load(request: Creative.Linear) {
        // A creative without a localFile passes a null path to the player. This call suspends, so
        // the countdown and visibility below wait until it returns.
        player.load(request.localFile?.absolutePath)
        skipButton.startCountdown()
        // The view only becomes visible after loading, so initialize styling is not seen
        // half-applied.
        setVisibility(View.VISIBLE)
    }

    override fun initialize(options: VastAdConfig, linearInteractor: LinearInteractor) {
        // The interactor must be set before the update calls, because updateMuteButton pushes the
        // initial mute state to the player.
        this.interactor = linearInteractor
        this.setBackgroundColor(options.style.backgroundColor)

        updateMuteButton(options)
        updatePrivacyButton(options)
        updateSkipButton(options)
        updateCtaButton(options)
        updateLoadingIndicator(options)
    }

}
