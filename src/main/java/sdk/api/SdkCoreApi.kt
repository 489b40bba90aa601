package sdk.api

import ad.display.AdvertisingInfo
import ad.display.AppInfoProvider
import ad.display.DeviceInfo
import ad.display.DeviceInfoPolicy
import ad.display.MediationTypeSource
import ad.display.StringHolder
import android.content.Context

/**
 * What the SDK core holds and gives out: settings, device, app and advertising data.
 */
interface SdkCoreApi {
    fun init(context: Context)
    fun getPrivacySettings(): DeviceInfoPolicy
    fun getExtraParamsStore(): StringHolder
    fun getDeviceInfo(): DeviceInfo
    suspend fun getAdvertisingInfo(): AdvertisingInfo?
    fun getAppInfo(): AppInfoProvider
    fun getMediationConfig(): MediationTypeSource
    fun isTestMode(): Boolean
}
