/*
 * Exposes the SDK's public calls and passes each one to one of two singletons fetched when the
 * object loads. The initializer owns the initialization status and the listeners. The core object
 * holds the extra params, test mode, consent, data-sale opt-out and mediation type. Each ad
 * request builds a new MisaDexController or AdnFullscreenAdImpl, so no ad state is kept here. Both
 * logging setters toggle the same AdnLogger switch.
 */
package app.sdk

import android.app.Activity
import android.content.Context
import controller.MisaDexController
import fullscreen.AdnFullscreenAdImpl
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnMisaDexCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener
import logging.AdnLogger
import app.tracking.AdnSdkProvider

/**
 * Public entry point of the Adn SDK
 */
object AdnSdkManager {

    /**
     * This resolves to the SdkInitializationManager singleton, so isInitialized, initialize and
     * listener registration all share its status.
     */
    private val initializer = SdkInitializerProvider.getSdkInitializer()
    private val sdk = AdnSdkProvider.getSdkCore()

    fun getVersion(): String {
        return "2.6.6"
    }

    fun setLoggingEnabled(isEnabled: Boolean) {
        AdnLogger.setEnabled(isEnabled)
    }

    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback
    ) {
        // Only the first call runs initialization, and later calls just report the current status
        // to their callback. A mediation type passed on a later call is therefore ignored here,
        // and setMediationType must be used to change it.
        initializer.initialize(
            context = context,
            mediationType = mediationType,
            callback = initializationCallback
        )
    }

    fun isInitialized(): Boolean = initializer.isInitialized()

    fun getMisaDexExtraParams(): String {
        val params = sdk.getExtraParams()
        AdnLogger.d("AdnSdkManager", "MisaDexExtraParams : ${params}")
        return params
    }

    fun setMisaDexExtraParams(jsonString: String) {
        AdnLogger.d("AdnSdkManager", "setMisaDexExtraParams : $jsonString")
        sdk.setExtraParams(jsonString)
    }

    fun requestMisaDex(adPlacement: AdnAdPlacement, callback: AdnMisaDexCallback) {
        // A new controller is made for each request, and nothing here keeps a reference to it.
        val controller = MisaDexController(callback)
        controller.execute(adPlacement)
    }

    fun createFullscreenAd(
        activity: Activity,
        adPlacement: AdnAdPlacement,
        adListener: AdnFullscreenAdListener?,
    ): AdnFullscreenAd {
        val fullScreenAd = AdnFullscreenAdImpl(activity, adPlacement)
        // A null listener is passed through unchanged.
        fullScreenAd.setListener(adListener)
        return fullScreenAd
    }

    fun setTestMode(status: Boolean) {
        sdk.enableTestMode(status)
    }

    fun setLimitAdTracking(status: Boolean) {
        sdk.setConsentGranted(status)
    }

    fun setDataSaleOptOut(status: Boolean) {
        sdk.setDataSaleOptOut(status)
    }

    fun setDebugLogging(enable: Boolean) = AdnLogger.setEnabled(enable)

    fun setOnSdkInitializedListener(listener: OnSdkInitializedListener) {
        initializer.setOnInitializedListener(listener)
    }

    fun setMediationType(mediationType: AdnMediationType) {
        sdk.setMediationType(mediationType)
    }
}
