package service

import sdk.api.SdkCoreApi

/**
 * Reads everything from the SDK core, so each call sees the current settings.
 */
internal class LocalDataServiceImpl(private val sdkCore: SdkCoreApi) : LocalDataService {
    override fun getDeviceInfoPolicy() = sdkCore.getPrivacySettings()
    override fun getDeviceInfo() = sdkCore.getDeviceInfo()
    override suspend fun getAdvertisingInfo() = sdkCore.getAdvertisingInfo()
    override fun getAppInfoProvider() = sdkCore.getAppInfo()
    override fun getMediationTypeSource() = sdkCore.getMediationConfig()
    override fun getExtraParams() = sdkCore.getExtraParamsStore()
    override fun isTestMode() = sdkCore.isTestMode()
}
