package app.tracking

import model.AdErrorCode

/**
 * Sends VAST pixels: each URL once, its macros filled in by TrackingUrlBuilder.
 */
internal interface VastTracker {
    fun track(
        urls: List<String>,
        errorCode: AdErrorCode? = null,
        assetDuration: Int? = null,
        creativeId: String? = null
    )
}
