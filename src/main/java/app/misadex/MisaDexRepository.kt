/*
 * Builds a base64-encoded JSON token for an ad placement. buildMisaDex numbers each call with a
 * global counter and a per-placement counter. When the device-info policy allows it, the token
 * starts from the stored extra params plus device and advertising details; otherwise it starts
 * from an empty object. Indices, timestamp, versions and the test flag are then added. The
 * counters belong to the instance and are shared by all calls, and any exception is logged and
 * returned as a failure.
 */
package app.misadex

import common.result.currentTimestamp
import common.result.encodeBase64
import common.result.Result
import io.voodoo.adn.sdk.open.AdnAdPlacement
import java.util.concurrent.atomic.AtomicInteger
import logging.AdnLogger
import org.json.JSONArray
import org.json.JSONObject
import repository.BidTokenService
import service.LocalDataService
import service.NetworkService

class MisaDexRepository(
    private val localDataService: LocalDataService,
    private val networkService: NetworkService,
) : BidTokenService {

    /**
     * Counters start at 0 and are incremented before use, so the first token gets index 1;
     * AtomicInteger keeps concurrent calls from sharing an index.
     */
    private val globalTokenCounter = AtomicInteger(0)
    private val interstitialCounter = AtomicInteger(0)
    private val rewardedCounter = AtomicInteger(0)

    /**
     * Stored extra params form the base object; a null value or text that is not valid JSON yields
     * an empty object instead of an error.
     */
    private fun loadSettingsJson(): JSONObject {
        return try {
            localDataService.getExtraParams().value?.let { JSONObject(it) } ?: JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
    }

    private suspend fun tokenWithDeviceInfo(): JSONObject {
        val device = localDataService.getDeviceInfo()
        val advertising = localDataService.getAdvertisingInfo()
        return loadSettingsJson().apply {
            put("airplane_mode_enable", device.isAirplaneModeOn())
            put("connectivity", networkService.getConnectivity())
            put("battery", device.getBatteryLevel())
            put("battery_saver_enable", device.isBatterySaverEnabled())
            put("batt_charge", device.isCharging())
            put("bluetooth", device.getBluetoothStatus())
            put("dark_mode_enable", device.isDarkMode())
            put("available_disk_space", device.getFreeStorageMb())
            put("total_disk_space", device.getTotalStorageMb())
            put("do_not_dist", device.isDoNotDisturbEnabled())
            put("headset", device.isHeadsetConnected())
            put("sound_enable", device.isSoundEnabled())
            put("ppi", device.ppi)
            put("orientation", device.getOrientation())
            put("is_walking", device.getWalkingStatus())
            put("device_model", device.model)
            put("device_manufacturer", device.manufacturer)
            put("keyboard_lang", JSONArray().apply {
                device.getKeyboardLanguages().forEach { put(it) }
            })
            // Empty IDs are skipped, and a null advertising result leaves out all three keys.
            advertising?.deviceAdvertisingId?.takeIf { it.isNotEmpty() }?.let { put("gaid", it) }
            advertising?.deviceAppSetId?.takeIf { it.isNotEmpty() }?.let { put("appset_id", it) }
            // Stored as 1 or 0, so true becomes 1.
            advertising?.limitAdTrackingEnabled?.let { put("limit_ad_tracking", if (it) 1 else 0) }
        }
    }

    override suspend fun buildMisaDex(placement: AdnAdPlacement): Result<String> {
        return try {
            // The global counter advances on every call, even if the build later throws. For
            // example, after two interstitial calls and one rewarded call, the next rewarded call
            // gets global index 4 and token index 2.
            val globalIdx = globalTokenCounter.incrementAndGet()
            val tokenIdx =
                when (placement) {
                    AdnAdPlacement.INTERSTITIAL -> interstitialCounter.incrementAndGet()
                    AdnAdPlacement.REWARDED -> rewardedCounter.incrementAndGet()
                }
            val deviceInfoPolicy = localDataService.getDeviceInfoPolicy()
            val appInfo = localDataService.getAppInfoProvider()
            val testMode = if (localDataService.isTestMode()) 1 else 0
            // Keys put afterwards overwrite same-named keys from this object, so the sdk_version
            // set here wins over any stored value.
            val payload = if (deviceInfoPolicy.canSendDeviceInfo()) tokenWithDeviceInfo() else JSONObject()
            payload.apply {
                put("global_token_index", globalIdx)
                put("token_index", tokenIdx)
                put("utc_date", currentTimestamp())
                put("sdk_version", "2.6.6")
                put("app_version", appInfo.appVersion)
                put("test_mode", testMode)
            }
            Result.success(payload.encodeBase64())
        } catch (e: Exception) {
            AdnLogger.error(TAG, e)
            Result.failure(e)
        }
    }

    companion object {
        private const val TAG = "MisaDexRepository"
    }
}
