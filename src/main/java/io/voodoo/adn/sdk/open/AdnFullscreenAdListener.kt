/*
 * Callbacks for one fullscreen ad; each receives the ad concerned, and the two failure callbacks
 * also receive an AdnAdError.
 */
package io.voodoo.adn.sdk.open

/**
 * The events of one fullscreen ad.
 */
interface AdnFullscreenAdListener {
    fun onAdLoaded(ad: AdnAd)
    fun onAdLoadFailed(ad: AdnAd, error: AdnAdError)
    fun onAdShown(ad: AdnAd)
    fun onAdShowFailed(ad: AdnAd, error: AdnAdError)
    fun onAdImpression(ad: AdnAd)
    fun onAdClicked(ad: AdnAd)
    fun onAdRewarded(ad: AdnAd)
    fun onAdClosed(ad: AdnAd)
    fun onAdExpired(ad: AdnAd)
}
