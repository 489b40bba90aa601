/*
 * Runs a fullscreen ad made of several creatives shown one after another. `load` parses the ad
 * markup on the IO dispatcher, loads the primary creative and waits for it, then starts loading
 * the remaining creatives without waiting. Once `attachRenderer` has bound a renderer, `show` puts
 * the creative at the current index on screen and fires impression tracking. `close` and `advance`
 * step to the next creative, or emit `Dismiss` when none can be shown. All events go out through a
 * shared flow launched on the main scope, which `destroy` cancels.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context
import fi.AdController
import fi.AdInteractor
import fi.AdRenderer
import app.ad.AdContent
import app.ad.AdResult
import app.ad.AdPresentation
import app.ad.TaskState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.services.UrlOpener
import core.services.createUrlOpener
import app.remoteconfig.ConfigSource
import app.remoteconfig.defaultSource
import ad.composite.render.CompositeAdInteractor
import ad.composite.render.CompositeCreativeCollection
import model.Ad
import th.AdConfig
import uh.EventTracker
import uh.EventTrackerFactory

internal class CompositeFullscreenAdControllerImpl(
    private val context: Context,
    private val data: AdPresentation,
    private val externalLinkHandler: UrlOpener = createUrlOpener(context),
    private val parser: ConfigSource = defaultSource(),
    private val tracker: EventTracker = EventTrackerFactory.create(),
    private val creativeControllers: CompositeCreativeCollection = CompositeCreativeCollection(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdController, CompositeAdInteractor, AdInteractor {

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped, and a
     * collector sees only events emitted after it subscribes.
     */
    private val _events = MutableSharedFlow<CompositeEvent>()
    override val events: Flow<CompositeEvent> = _events

    private var adRenderer: AdRenderer? = null
    private var adConfig: Ad? = null

    private sealed class RenderResult {
        data class Success(val renderState: TaskState) : RenderResult()
        data object Failed : RenderResult()
    }

    private fun trackClick(assetType: AdContent) {
        // Does nothing until an ad is loaded and a creative exists at the current index.
        val config = adConfig ?: return
        val creative = config.creative(index) ?: return

        // The flag is set only when tracking reports success, so a failed attempt is retried on
        // the next click; hiding, the event and opening the URL still happen on every click.
        if (!clickTracked) {
            clickTracked = tracker.track(creative.clickTrackers)
        }

        adRenderer?.hide()
        emit(CompositeEvent.ClickThrough(assetType))
        externalLinkHandler.open(creative.url)
    }

    /**
     * Impression trackers fire until one attempt succeeds, and `Impression` is emitted only on
     * that success.
     */
    private fun trackImpression() {
        val config = adConfig ?: return
        val impressionTrackers = config.impressionUrls() ?: return
        if (!impressionTracked) {
            impressionTracked = tracker.track(impressionTrackers)
            if (impressionTracked) {
                emit(CompositeEvent.Impression)
            }
        }
    }

    /**
     * Emitting runs in its own coroutine so callers never suspend; after `destroy` cancels the
     * scope, nothing further is delivered.
     */
    private fun emit(event: CompositeEvent) {
        scope.launch {
            _events.emit(event)
        }
    }

    /**
     * Returns `Success` with the controller's current state right away, before the launched block
     * runs. The view swap and the destruction of the previous creative's controller happen later
     * on the main thread. Returns `Failed` if there is no controller at `index` or no renderer is
     * attached.
     */
    private fun showCreative(index: Int): RenderResult {
        val controller = creativeControllers.getController(index)
        val renderer = adRenderer
        return if (controller != null && renderer != null) {
            scope.launch {
                renderer.showAd(controller.view, index)
                controller.show()
                creativeControllers.getPreviousController(index)?.destroy()
            }
            RenderResult.Success(controller.state)
        } else {
            RenderResult.Failed
        }
    }

    /**
     * Position of the creative now on screen; 0 is the primary.
     */
    private var index = 0
    private var impressionTracked = false
    private var clickTracked = false

    /**
     * Any parse failure is reported only as "ParsingError", and the original cause is discarded.
     */
    override suspend fun load(): AdResult<Unit, String> {
        val result = withContext(Dispatchers.IO) {
            parser.invoke(data.adm)
        }

        return when (result) {
            is AdResult.Success -> loadAdCreatives(result.value)
            is AdResult.Failure -> AdResult.Failure("ParsingError")
        }
    }

    private suspend fun loadAdCreatives(ad: Ad): AdResult<Unit, String> {
        // The config is stored before creatives load so that the click and impression trackers can
        // read it.
        adConfig = ad
        creativeControllers.loadAd(context, ad, this)

        val primaryController =
            creativeControllers.getPrimary() ?: return AdResult.Failure("NoCreativeError")
        val primaryResult = primaryController.load()

        // The remaining creatives load only after the primary succeeds, and their outcome does not
        // affect the result returned.
        if (primaryResult is AdResult.Success) {
            creativeControllers.getRemaining().forEach { controller -> controller.loadAsync() }
        }

        return primaryResult
    }

    override suspend fun show() {
        val result = showCreative(index)
        if (result is RenderResult.Success) {
            trackImpression()
        }
    }

    /**
     * Readiness depends only on the primary creative; the others may still be loading.
     */
    override fun canShow(): Boolean {
        return creativeControllers.getPrimary()?.state == TaskState.SUCCESS
    }

    override fun destroy() {
        // Cancelling the scope first stops pending renders and event emits; any error during
        // teardown is swallowed. The tracking flags are not reset.
        try {
            scope.cancel()
            adConfig = null
            index = 0
            creativeControllers.destroy()
            adRenderer?.destroy()
        } catch (e: Throwable) {
            // no-op
        }
    }

    override fun openPrivacyPolicy() {
        externalLinkHandler.open(data.privacyUrl)
    }

    override fun close() {
        advance()
    }

    /**
     * Both close paths advance, so the ad is dismissed only when no next creative can be shown.
     */
    override fun onClose() = close()

    /**
     * For example, at index 0 with a creative 1 present, creative 1 is shown, index becomes 1 and
     * `AdTransition` is emitted. At index 1 with no creative 2, `Dismiss` is emitted and the index
     * stays at 1.
     */
    override fun advance() {
        val result = showCreative(index + 1)
        if (result is RenderResult.Success) {
            index += 1
            emit(CompositeEvent.AdTransition(result.renderState))
        } else {
            emit(CompositeEvent.Dismiss)
        }
    }

    override fun onClick(assetType: AdContent) {
        trackClick(assetType)
    }

    override fun attachRenderer(adRender: AdRenderer) {
        // The renderer is bound to this controller before it is stored; until this runs, `show`
        // and `advance` fail.
        adRender.bind(AdConfig.create(data), this)
        this.adRenderer = adRender
    }

    override fun getOrientationIndex(): Int? = data.orientation?.index

}
