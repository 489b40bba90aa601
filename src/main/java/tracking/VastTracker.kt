package tracking

import app.tracking.VastTrackerImpl
import core.services.getHttpClient
import model.AdErrorCode
import model.VastAd
import app.tracking.VastTracker as PixelSender

/**
 * The VAST pixels of one loaded ad: impression, click, completion, error (with its code) and
 * close. They carry the linear creative's id and duration in their macros.
 */
internal class VastTracker(private val ad: VastAd, private val pixels: PixelSender) {
    private val creativeId = ad.linearAd.id
    private val assetDuration = ad.linearAd.durationMs?.let { (it / 1000).toInt() }

    /**
     * Sends the impression pixels; the impression then counts as tracked.
     */
    fun trackImpression(): Boolean {
        send(ad.impressionUrls)
        return true
    }

    fun trackClick() = send(ad.linearAd.clickTrackingUrls)

    fun trackCompletion() = send(linearEvents("complete"))

    fun trackDismiss() = send(linearEvents("close") + linearEvents("closeLinear"))

    fun trackError(errorCode: AdErrorCode) = pixels.track(ad.errorUrls, errorCode, assetDuration, creativeId)

    private fun linearEvents(name: String) = ad.linearAd.trackingEvents.filter { it.event == name }.map { it.url }

    private fun send(urls: List<String>) = pixels.track(urls, null, assetDuration, creativeId)

    companion object {
        fun create(ad: VastAd): VastTracker = VastTracker(ad, VastTrackerImpl(getHttpClient()))
    }
}
