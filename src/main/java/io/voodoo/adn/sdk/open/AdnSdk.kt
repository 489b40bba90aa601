package io.voodoo.adn.sdk.open

import android.app.Activity
import android.content.Context
import app.sdk.AdnSdkManager
import app.tracking.AdnSdkProvider

/**
 * The SDK's public facade, called from an app or a mediation adapter; it hands on to AdnSdkManager.
 */
object AdnSdk {

    @JvmStatic
    fun getVersion(): String = AdnSdkManager.getVersion()

    @JvmStatic
    fun initialize(context: Context, mediationType: AdnMediationType, callback: AdnInitializationCallback) =
        AdnSdkManager.initialize(context, mediationType, callback)

    @JvmStatic
    fun isInitialized(): Boolean = AdnSdkManager.isInitialized()

    @JvmStatic
    fun setOnSdkInitializedListener(listener: OnSdkInitializedListener) =
        AdnSdkManager.setOnSdkInitializedListener(listener)

    /**
     * Consent is the SdkCore's consent-granted flag (SdkCore.setConsentGranted(consentGranted)):
     * without it, no device data goes out.
     */
    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean) =
        AdnSdkProvider.getSdkCore().setConsentGranted(hasUserConsent)

    /**
     * An age-restricted user is opted out of ads personalization
     * (SdkCore.setAdsPersonalizationOptOut(optedOut)); no device data goes out then, even with
     * consent.
     */
    @JvmStatic
    fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) =
        AdnSdkProvider.getSdkCore().setAdsPersonalizationOptOut(isAgeRestrictedUser)

    @JvmStatic
    fun setLimitAdTracking(status: Boolean) = AdnSdkManager.setLimitAdTracking(status)

    @JvmStatic
    fun setDataSaleOptOut(status: Boolean) = AdnSdkManager.setDataSaleOptOut(status)

    @JvmStatic
    fun setLoggingEnabled(isEnabled: Boolean) = AdnSdkManager.setLoggingEnabled(isEnabled)

    @JvmStatic
    fun setTestMode(status: Boolean) = AdnSdkManager.setTestMode(status)

    @JvmStatic
    fun setDebugLogging(enable: Boolean) = AdnSdkManager.setDebugLogging(enable)

    @JvmStatic
    fun setMediationType(mediationType: AdnMediationType) = AdnSdkManager.setMediationType(mediationType)

    @JvmStatic
    fun getMisaDexExtraParams(): String = AdnSdkManager.getMisaDexExtraParams()

    @JvmStatic
    fun setMisaDexExtraParams(jsonString: String) = AdnSdkManager.setMisaDexExtraParams(jsonString)

    /**
     * The bid token for a placement; it waits for initialization, and the callback runs off the
     * main thread.
     */
    @JvmStatic
    fun getMisaDex(adPlacement: AdnAdPlacement, callback: AdnMisaDexCallback) =
        AdnSdkManager.requestMisaDex(adPlacement, callback)

    /** An interstitial ad to load from a bid response and show from [activity]. */
    @JvmStatic
    fun getInterstitialAdInstance(activity: Activity, listener: AdnFullscreenAdListener?): AdnFullscreenAd =
        AdnSdkManager.createFullscreenAd(activity, AdnAdPlacement.INTERSTITIAL, listener)

    /** A rewarded ad to load from a bid response and show from [activity]. */
    @JvmStatic
    fun getRewardedAdInstance(activity: Activity, listener: AdnFullscreenAdListener?): AdnFullscreenAd =
        AdnSdkManager.createFullscreenAd(activity, AdnAdPlacement.REWARDED, listener)
}
