/*
 * Loads a VAST ad from the presentation's markup on a coroutine scope, which uses the main
 * dispatcher by default, and stores the parsed ad so that show can open it in VastActivity.
 * Because load clears any earlier ad before fetching, show works only after a successful load has
 * finished; otherwise it reports a show error with null details. Player events come back through
 * onEvent, where one-shot flags let impression, close, reward, error and transition reach the
 * listener at most once each, while every click-through is passed on. destroy cancels the scope,
 * which stops any pending load or show coroutine.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import app.ad.AdPresentation
import app.ad.AdResult
import model.VastAdConfig
import model.VastAd
import fullscreen.FullscreenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import helpers.VastAdLoader
import kotlin.time.Duration

internal class VastFullscreenAdImpl(
    private val activity: Activity,
    private val adData: AdPresentation,
    var listener: FullscreenAd.Listener?,
    private val loadVast: VastAdLoader,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
): FullscreenAd {

    /**
     * Never reset, so onShown fires only for the first show that finds a loaded ad, even across
     * repeated shows or reloads.
     */
    private var firstShowPending = true
    /**
     * Written only inside coroutines on scope; null means not loaded yet, load still running,
     * failed or timed out.
     */
    private var vastAd: VastAd? = null

    // Use to filter multiple events
    private var impressionPending = true
    private var transitionPending = true
    private var rewardPending = true
    private var closePending = true
    private var errorPending = true

    fun onEvent(event: ControllerEvent) {
        when (event) {
            ControllerEvent.Impression ->
                if (impressionPending) {
                    impressionPending = false
                    listener?.onImpression()
                }

            ControllerEvent.Dismiss ->
                if (closePending) {
                    closePending = false
                    listener?.onClosed()
                }

            // Complete and Skip share one reward flag, so whichever arrives first grants the
            // reward and the other is dropped.
            ControllerEvent.Complete,
            ControllerEvent.Skip ->
                if (rewardPending) {
                    rewardPending = false
                    listener?.onAdRewarded()
                }

            is ControllerEvent.ClickThrough ->
                listener?.onClick(event.assetType, event.clickCoordinate)

            is ControllerEvent.Error ->
                if (errorPending) {
                    errorPending = false
                    listener?.onShowError(event.assetType, event.message)
                }

            is ControllerEvent.AdTransition ->
                if (transitionPending) {
                    transitionPending = false
                    listener?.onVisibilityChanged(event.autoTransition, event.assetRenderState)
                }
        }
    }

    override fun load(timeout: Long) {
        scope.launch {
            // Clearing first means a show that runs while a reload is still in flight reports a
            // show error instead of replaying the old ad.
            vastAd = null

            // withTimeoutOrNull gives null when timeout milliseconds pass before loadVast returns,
            // which maps to onLoadTimeout; otherwise the loader's AdResult decides between onError
            // and onLoaded.
            when (val result = withTimeoutOrNull(timeout) { loadVast(adData.adm) }) {
                null -> listener?.onLoadTimeout()
                is AdResult.Failure -> listener?.onError(result.valueAsString())
                is AdResult.Success -> {
                    vastAd = result.value
                    listener?.onLoaded()
                }
            }
        }
    }

    override fun show() {
        scope.launch {
            // Copying the field to a local allows the smart cast, and the value is read when the
            // coroutine runs, not when show was called.
            val vastAd = this@VastFullscreenAdImpl.vastAd
            if (vastAd != null) {
                if (firstShowPending) {
                    firstShowPending = false
                    listener?.onShown()
                }

                // Passing ::onEvent routes the player's events through the one-shot filtering
                // above; orientation is null when the presentation has none.
                VastActivity.showAd(
                    activity = activity,
                    vastAd = vastAd,
                    config = VastAdConfig.from(adData),
                    orientation = adData.orientation?.index,
                    onEvent = ::onEvent
                )
            } else {
                listener?.onShowError(null, null)
            }
        }
    }

    override fun destroy() = scope.cancel()
}
