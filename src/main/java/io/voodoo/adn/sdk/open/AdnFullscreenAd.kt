package io.voodoo.adn.sdk.open

/**
 * An interstitial or rewarded ad: load it from a request, then show it once it can be shown.
 */
interface AdnFullscreenAd : AdnAd {
    fun load(request: AdnAdRequest)
    fun show()
    fun canShow(): Boolean
    fun isExpired(): Boolean
    fun setListener(listener: AdnFullscreenAdListener?)
    fun destroy()
}
