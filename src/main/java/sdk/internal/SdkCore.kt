/*
 * Holds the SDK's shared state: privacy flags, mediation type, extra params, test mode, and the
 * device, app and advertising providers. The state holders exist from construction, and the
 * setters write into them. The providers are lateinit and are only built by init, so
 * getDeviceInfo, getAppInfo and getAdvertisingInfo throw until init has run.
 */
package sdk.internal

import ad.display.AdvertisingInfo
import ad.display.AndroidDeviceInfo
import ad.display.AppInfoProvider
import ad.display.DefaultAppInfo
import ad.display.DeviceInfo
import ad.display.DeviceInfoPolicyImpl
import ad.display.MutableMediationType
import ad.display.MutableStringHolder
import adn.util.AppContextHolder
import android.content.Context
import io.voodoo.adn.sdk.open.AdnMediationType
import sdk.api.SdkCoreApi

internal class SdkCore: SdkCoreApi {
    private var testMode: Boolean = false
    override fun getPrivacySettings(): DeviceInfoPolicyImpl = privacySettings
    private lateinit var deviceInfo: DeviceInfo
    private lateinit var appInfo: AppInfoProvider
    private lateinit var advertisingService: AdvertisingService

    /**
     * These holders are created once and never replaced. The getters hand out these same
     * instances, so changes made through the setters are seen by anyone already holding one.
     */
    private val extraParamsStore = MutableStringHolder()
    private val mediationConfig = MutableMediationType()
    private val privacySettings = DeviceInfoPolicyImpl()

    override fun getExtraParamsStore(): MutableStringHolder {
        return extraParamsStore
    }

    override fun getDeviceInfo(): DeviceInfo {
        return deviceInfo
    }

    override suspend fun getAdvertisingInfo(): AdvertisingInfo? {
        return advertisingService.getAdvertisingInfo()
    }

    override fun getAppInfo(): AppInfoProvider {
        return appInfo
    }

    override fun getMediationConfig(): MutableMediationType {
        return mediationConfig
    }

    /**
     * Reads the same holder that setExtraParams writes.
     */
    fun getExtraParams(): String = getExtraParamsStore().value.orEmpty()
    override fun isTestMode(): Boolean = testMode

    override fun init(context: Context) {
        // Using the application context means the long-lived services built below hold no
        // reference to an activity that was passed in.
        val appContext = context.applicationContext
        // The services built on first use (connection status, user agent, creative cache) read it.
        AppContextHolder.setAppContext(appContext)

        deviceInfo = AndroidDeviceInfo(appContext)
        appInfo = DefaultAppInfo(appContext)
        // Creating this service starts its background ID fetch right away.
        advertisingService = AdvertisingDataServiceImpl(appContext)
    }

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun setMediationType(type:AdnMediationType) {
        getMediationConfig().mediationType = type
    }

    fun setAdsPersonalizationOptOut(optedOut: Boolean) {
        getPrivacySettings().isOptedOut = optedOut
    }

    fun setExtraParams(json: String?) {
         // A null value is ignored, and the params stored before stay in place.
         json?.let{
             getExtraParamsStore().value = it
         }
    }

    fun setConsentGranted(consentGranted: Boolean) {
        getPrivacySettings().isConsentGranted = consentGranted
    }

    fun setDataSaleOptOut(ccpaOptOut: Boolean) {
        getPrivacySettings().ccpaOptOut = ccpaOptOut
    }

    /**
     * Has the same effect as setTestMode.
     */
    fun enableTestMode(enabled: Boolean) {
        setTestMode(enabled)
    }

}
