package fullscreen

import ad.display.AdData
import ad.display.AdErrorReason
import ad.display.AdEvent
import ad.display.AdState
import ad.display.toAdnAdError
import android.app.Activity
import android.os.SystemClock
import app.ad.AdContent
import app.ad.AdPresentation
import app.ad.ClickCoordinate
import app.ad.TaskState
import app.sdk.AdnSdkManager
import app.tracking.AdnSdkProvider
import callback.RequestAdCallback
import common.result.randomUuid
import controller.RequestAdController
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The public interstitial or rewarded ad that AdnSdkManager hands out. load parses the bid response
 * through RequestAdController, then creates the internal ad with FullscreenAdFactory and loads it
 * within LOAD_TIMEOUT_MS. The internal ad's callbacks reach the public listener, and each ad event
 * goes to the tracking endpoint with the bid data and the request id of its load. A loaded ad
 * expires EXPIRY_MS after it has loaded. A destroyed ad starts no load.
 */
internal class AdnFullscreenAdImpl(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
) : AdnFullscreenAd, FullscreenAd.Listener {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var listener: AdnFullscreenAdListener? = null
    private var ad: FullscreenAd? = null
    private var adData: AdData? = null
    private var requestId: String? = null
    private var state = AdState.NOT_LOADED
    private var expired = false
    private var expiry: Job? = null
    private var loadStartedAt = 0L
    private var shownAt: Long? = null

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun load(request: AdnAdRequest) {
        ad?.destroy()
        ad = null
        adData = null
        expiry?.cancel()
        expired = false
        shownAt = null
        requestId = randomUuid()
        loadStartedAt = SystemClock.elapsedRealtime()
        if (!AdnSdkManager.isInitialized()) {
            loadFailed(AdErrorReason.SDK_NOT_INIT, AdErrorReason.SDK_NOT_INIT.code)
            return
        }
        state = AdState.LOADING
        RequestAdController(object : RequestAdCallback {
            override fun onSuccess(adData: AdData) { if (scope.isActive) loadAd(adData) }
            override fun onError(reason: AdErrorReason) { if (scope.isActive) loadFailed(reason, reason.code) }
        }).execute(request)
    }

    private fun loadAd(data: AdData) {
        adData = data
        ad = FullscreenAdFactory.create(activity, AdPresentation.create(placement, data), this)
            .also { it.load(LOAD_TIMEOUT_MS) }
    }

    override fun show() {
        if (canShow()) {
            ad?.show()
        } else {
            onShowError(null, if (expired) "Ad expired" else "Ad not ready: $state")
        }
    }

    override fun canShow(): Boolean = state == AdState.LOADED && !expired && ad != null

    override fun isExpired(): Boolean = expired

    override fun destroy() {
        scope.cancel()
        ad?.destroy()
        ad = null
    }

    override fun onLoaded() {
        state = AdState.LOADED
        send(AdEvent.AdLoaded(placement, loadingTime()))
        expiry = scope.launch {
            delay(EXPIRY_MS)
            onExpired()
        }
        listener?.onAdLoaded(this)
    }

    override fun onError(message: String) = loadFailed(AdErrorReason.LOAD_AD_ERROR, message)

    override fun onLoadTimeout() = loadFailed(AdErrorReason.LOAD_TIMEOUT, AdErrorReason.LOAD_TIMEOUT.code)

    private fun loadFailed(reason: AdErrorReason, message: String) {
        state = AdState.NOT_LOADED
        send(AdEvent.AdLoadError(placement, loadingTime(), message))
        listener?.onAdLoadFailed(this, reason.toAdnAdError())
    }

    override fun onShown() {
        state = AdState.SHOWN
        shownAt = SystemClock.elapsedRealtime()
        send(AdEvent.AdShown(placement))
        listener?.onAdShown(this)
    }

    /**
     * Without an asset the ad could not be shown at all; an asset error while showing is only
     * tracked, since the ad goes on to its end card or closes.
     */
    override fun onShowError(content: AdContent?, msg: String?) {
        send(AdEvent.AdShowError(placement, content, timeSinceShown(), msg))
        if (content == null) {
            listener?.onAdShowFailed(this, AdErrorReason.SHOW_AD_ERROR.toAdnAdError())
        }
    }

    override fun onImpression() {
        listener?.onAdImpression(this)
    }

    override fun onClick(content: AdContent, coordinate: ClickCoordinate?) {
        send(AdEvent.AdClick(placement, content, coordinate, timeSinceShown()))
        listener?.onAdClicked(this)
    }

    override fun onVisibilityChanged(autoTransition: Boolean, state: TaskState) {
        send(AdEvent.AdTransition(placement, autoTransition, state, timeSinceShown()))
    }

    override fun onAdRewarded() {
        if (placement == AdnAdPlacement.REWARDED) {
            listener?.onAdRewarded(this)
        }
    }

    override fun onClosed() {
        state = AdState.CLOSED
        expiry?.cancel()
        send(AdEvent.AdClose(placement, timeSinceShown()))
        listener?.onAdClosed(this)
    }

    override fun onDismissed() = onClosed()

    override fun onExpired() {
        expired = true
        listener?.onAdExpired(this)
    }

    private fun loadingTime(): Long = SystemClock.elapsedRealtime() - loadStartedAt

    private fun timeSinceShown(): Long? = shownAt?.let { SystemClock.elapsedRealtime() - it }

    /**
     * Sent off the main thread on a scope of its own, so destroy does not drop the last events;
     * a failed send is dropped.
     */
    private fun send(event: AdEvent) {
        event.applyBidData(adData)
        event.setRequestId(requestId)
        sendScope.launch {
            runCatching { AdnSdkProvider.getSdkInjector().getTrackingEventSender().sendEvents(listOf(event)) }
        }
    }

    companion object {
        const val LOAD_TIMEOUT_MS = 30_000L
        const val EXPIRY_MS = 60 * 60 * 1000L
        private val sendScope = CoroutineScope(Dispatchers.IO)
    }
}
