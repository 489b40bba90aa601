package service

import ad.display.AdvertisingInfo
import ad.display.AppInfoProvider
import ad.display.DeviceInfo
import ad.display.DeviceInfoPolicy
import ad.display.MediationTypeSource
import ad.display.StringHolder

/**
 * The data that bid tokens and tracking events are built from.
 */
interface LocalDataService {
    fun getDeviceInfoPolicy(): DeviceInfoPolicy
    fun getDeviceInfo(): DeviceInfo
    suspend fun getAdvertisingInfo(): AdvertisingInfo?
    fun getAppInfoProvider(): AppInfoProvider
    fun getMediationTypeSource(): MediationTypeSource
    /** The extra parameters set through setMisaDexExtraParams, a JSON object or null. */
    fun getExtraParams(): StringHolder
    fun isTestMode(): Boolean
}
