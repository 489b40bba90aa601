/*
 * Drives a fullscreen ad through load, show and teardown by launching coroutines on one scope,
 * which uses the main dispatcher by default, and forwards outcomes to an optional listener. Show
 * checks the controller first, then opens the composite activity with handleEvent as its event
 * callback. Three pending flags persist across calls, so repeated show calls or events deliver
 * each one-time callback once. destroy cancels the scope, ending any coroutine still running on
 * it.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import app.ad.AdResult
import fullscreen.FullscreenAd
import fi.AdController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class CompositeFullscreenAdImpl(
    private val activity: Activity,
    private val adController: AdController,
    listener: FullscreenAd.Listener?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : FullscreenAd {
    var listener: FullscreenAd.Listener? = listener
        private set

    // Each of these callbacks is delivered at most once per ad.
    private var firstShowPending = true
    private var impressionPending = true
    private var rewardPending = true

    override fun load(timeout: Long) {
        scope.launch {
            // Returns null when load outlasts the timeout, for example 5000 ms; the null branch
            // reports a timeout instead of an error.
            val loadResult = withTimeoutOrNull(timeout) {
                adController.load()
            }
            when (loadResult) {
                is AdResult.Failure -> listener?.onError(loadResult.valueAsString())
                is AdResult.Success -> listener?.onLoaded()
                null -> listener?.onLoadTimeout()
            }
        }
    }

    override fun show() {
        scope.launch {
            if (adController.canShow()) {
                if (firstShowPending) {
                    firstShowPending = false
                    listener?.onShown()
                }
                val adOrientation = adController.getOrientationIndex()
                CompositeAdActivity.showAd(activity, adController, adOrientation) {
                    handleEvent(it)
                }
            } else {
                // A show that is refused reports an error with both arguments null.
                listener?.onShowError(null, null)
            }
        }
    }

    fun handleEvent(event: CompositeEvent) {
        when (event) {
            CompositeEvent.Impression -> if (impressionPending) {
                impressionPending = false
                listener?.onImpression()
            }

            is CompositeEvent.AdTransition -> listener?.onVisibilityChanged(false, event.assetRenderState)
            CompositeEvent.Dismiss -> {
                // Reward and dismissal are tied to one flag, so a second Dismiss fires neither.
                if (rewardPending) {
                    rewardPending = false
                    listener?.onAdRewarded()
                    listener?.onDismissed()
                }
            }

            is CompositeEvent.ClickThrough -> listener?.onClick(event.assetType)
        }
    }

    override fun destroy() {
        scope.cancel()
    }
}
