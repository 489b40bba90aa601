/*
 * Hosts one MRAID web view inside a FrameLayout container, loads HTML through the bridge, and
 * turns bridge commands into state changes and AdEvents. load() replaces any earlier web view and
 * records the result. On success it configures the bridge and signals ready, leaving the container
 * invisible either way. show() acts only after a successful load: it starts the command and
 * metrics collectors once, reveals the container and emits Impression. destroy() cancels the
 * shared scope and tears down the tracker, web view and bridge.
 */
package ads.mraid

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import ad.mraid.metrics.MraidBridge
import ad.mraid.metrics.MraidBridgeImpl
import ad.mraid.metrics.MraidCommand
import ad.mraid.metrics.MraidWebView
import ad.mraid.metrics.VisualMetricsTracker
import ad.model.AdFormat
import ad.model.MraidState
import ads.ui.addViewSafely
import ads.ui.removeViewSafely
import app.ad.AdResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Defaults build the tracker from the context and run on a main-dispatcher scope; a scope passed
 * in is cancelled by destroy(), so it should not be shared with other work.
 */
internal class MraidAdControllerImpl(
    private val context: Context,

    private val placementType: AdFormat,

    private val visualMetricsTracker: VisualMetricsTracker = VisualMetricsTracker(context),

    private val mraidBridge: MraidBridge = MraidBridgeImpl(),

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidAdController {

    /**
     * Callers place this container in their layout; each new web view is added into it.
     */
    override val view = FrameLayout(context)

    /**
     * Null before the first load and after destroy(); command handlers check it before acting.
     */
    private var adView: MraidWebView? = null

    /**
     * Kept in step with the bridge through setState(), except for the direct reset to Loading in
     * createAdView().
     */
    private var state = MraidState.Loading
    /**
     * Null means the current web view has no result yet; setLoadResult() accepts one result per
     * load.
     */
    private var loadResult: AdResult<Unit, String>? = null
    private var listening = false

    /**
     * No replay, so events emitted before anyone collects are lost.
     */
    private val eventFlow = MutableSharedFlow<AdEvent>()
    override val events: Flow<AdEvent> = eventFlow

    override fun setTag(value: String) {
        view.tag = value
    }

    val isLoaded: Boolean
        get() = loadResult is AdResult.Success

    private fun startListening() {
        // A later show() starts no second set of collectors.
        if (listening) return
        listening = true
        listenToMraidCommands()
        listenToVisualMetrics()
    }

    override suspend fun load(
        html: String,
        attachMode: AttachMode
    ): AdResult<Unit, String> {
        createAdView(attachMode)
        // apply hands the bridge's own result back to the caller, after setLoadResult() has run on
        // it.
        return mraidBridge.loadHtml(html).apply {
            setLoadResult(this)
        }
    }

    private fun createAdView(attachMode: AttachMode) {
        state = MraidState.Loading
        loadResult = null
        // An earlier load's view is taken out and destroyed, so only the newest one stays.
        adView?.apply { removeViewSafely(); destroy() }

        // The tracker and bridge are attached before the view joins the container.
        val adView = MraidWebView(context).apply {
            id = ViewCompat.generateViewId()
            visualMetricsTracker.attachView(this)
            mraidBridge.attachWebView(this)
            addViewSafely(view)
        }
        this.adView = adView
    }

    override fun show() {
        // Before a successful load this does nothing, with no error or event. Repeated calls emit
        // Impression each time, though collectors start only once.
        if (isLoaded) {
            startListening()
            setContainerVisible(true)
            scope.emitEvent(AdEvent.Impression)
        }
    }

    private fun setContainerVisible(visible: Boolean) {
        if (visible) {
            adView?.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        } else {
            adView?.visibility = View.INVISIBLE
            view.visibility = View.INVISIBLE
        }
    }

    override fun destroy() {
        // runCatching swallows any exception, so a throw in one step skips the steps after it.
        runCatching {
            // Cancelling first stops the command and metrics collectors and any pending event
            // emits.
            scope.cancel()
            visualMetricsTracker.destroy()
            adView?.destroy()
            adView = null
            mraidBridge.destroy()
        }
    }

    private fun setLoadResult(result: AdResult<Unit, String>) {
        if (loadResult != null) return
        loadResult = result
        if (isLoaded) {
            configureBridge()
        }
        // Runs on success and failure alike; only show() makes the container visible again.
        setContainerVisible(false)
    }

    private fun configureBridge() {
        // All five optional features are reported as unsupported.
        mraidBridge.setSupportedFeatures(
            sms = false,
            tel = false,
            calendar = false,
            storePicture = false,
            inlineVideo = false
        )
        mraidBridge.setPlacementType(placementType)
        mraidBridge.setViewable(true)
        mraidBridge.setMetrics(visualMetricsTracker.metrics)
        // Default is set before notifyReady(), so the ad already sees the default state when ready
        // fires.
        setState(MraidState.Default)
        mraidBridge.notifyReady()
    }

    private fun setState(newState: MraidState) {
        state = newState
        mraidBridge.setState(newState)
    }

    private fun listenToMraidCommands() {
        mraidBridge.commands.onEach { command ->
            // Only opening a link needs the container on screen.
            if (visualMetricsTracker.isVisible() || command !is MraidCommand.OpenCommand) {
                when (command) {
                    MraidCommand.CloseCommand -> closeAd()
                    is MraidCommand.ExpandCommand -> expandAd(command)
                    is MraidCommand.OpenCommand -> emitClickThrough()
                    is MraidCommand.ResizeCommand -> resizeAd(command)
                    is MraidCommand.SetOrientationPropertiesCommand -> {
                        rejectSetOrientationProperties(command)
                    }
                    is MraidCommand.PlayVideoCommand -> {
                        rejectPlayVideo(command)
                    }
                    else -> {}
                }
            } else {
                reportError(
                    command,
                    "Can't open links when mraid container is not visible to the user"
                )
            }
        }.launchIn(scope)
    }

    private fun listenToVisualMetrics() {
        // For an interstitial, viewability and metrics stay as configureBridge() set them; no live
        // updates are sent.
        if (placementType == AdFormat.Interstitial) return
        visualMetricsTracker.visibleState.onEach { visibility ->
            mraidBridge.setViewable(visibility)
        }.launchIn(scope)
        visualMetricsTracker.metricsState.onEach { metricsState ->
            mraidBridge.setMetrics(metricsState.metrics)
        }.launchIn(scope)
    }

    private fun resizeAd(command: MraidCommand.ResizeCommand) {
        // reportError returns Unit, so the elvis both reports and exits.
        adView ?: return reportError(command, "Unable to resize after the WebView is destroyed")
        // Loading and Hidden ignore the resize silently, without an error.
        if (state == MraidState.Loading || state == MraidState.Hidden) return
        if (state == MraidState.Expanded) {
            reportError(
                command,
                "Not allowed to resize from an already expanded ad"
            )
            return
        }
        if (placementType == AdFormat.Interstitial) {
            reportError(
                command,
                "Not allowed to resize from an interstitial ad"
            )
            return
        }
        // Reached from Default or Resized; Resized to Resized is allowed.
        setState(MraidState.Resized)
    }

    private fun rejectPlayVideo(command: MraidCommand.PlayVideoCommand) {
        reportError(command, "Not Implemented yet")
    }

    private fun rejectSetOrientationProperties(command: MraidCommand.SetOrientationPropertiesCommand) {
        reportError(command, "Not Implemented yet")
    }

    private fun closeAd() {
        adView ?: return
        // Default goes to Hidden and emits Dismiss; Resized or Expanded fall back to Default;
        // Loading and Hidden do nothing.
        when (state) {
            MraidState.Default -> {
                setState(MraidState.Hidden)
                scope.emitEvent(AdEvent.Dismiss)
            }
            MraidState.Resized, MraidState.Expanded -> setState(MraidState.Default)
            else -> {}
        }
    }

    private fun expandAd(command: MraidCommand.ExpandCommand) {
        adView ?: return reportError(command, "Unable to expand after the WebView is destroyed")
        // Interstitials ignore expand without reporting an error.
        if (placementType == AdFormat.Interstitial) return
        // Only Default or Resized may expand; Loading, Hidden or Expanded are ignored silently.
        if (state != MraidState.Default && state != MraidState.Resized) return
        setState(MraidState.Expanded)
    }

    private fun emitClickThrough() {
        scope.emitEvent(AdEvent.ClickThrough)
    }

    private fun reportError(command: MraidCommand, errorMessage: String) {
        mraidBridge.notifyError(
            command = command,
            errorMessage = errorMessage
        )
    }

    /**
     * Each emit runs in its own coroutine so callers never suspend; once the scope is cancelled,
     * nothing is emitted.
     */
    private fun CoroutineScope.emitEvent(event: AdEvent) = launch {
        eventFlow.emit(event)
    }

    private companion object
}
