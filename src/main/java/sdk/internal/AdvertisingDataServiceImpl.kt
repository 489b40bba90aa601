/*
 * Gathers the device's advertising ID, limit-ad-tracking flag and app set ID from Google Play
 * services, and keeps the first usable result in memory. Construction starts a fetch on the IO
 * dispatcher, so later callers often get the cached value. A failure in either lookup is logged
 * and treated as absent.
 */
package sdk.internal

import ad.display.AdvertisingInfo
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import logging.AdnLogger
import coroutines.tasks.awaitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdvertisingDataServiceImpl(
    private val context: Context
) : AdvertisingService {
    /**
     * Stays null until at least one of the two IDs has been fetched. After that,
     * getAdvertisingInfo returns it without querying again.
     */
    private var cachedInfo: AdvertisingInfo? = null

    private val scope = CoroutineScope(Dispatchers.IO)
    init {
        scope.launch {
            getAdvertisingInfo()
        }
    }

    private fun fetchAdvertisingIdInfo(): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Throwable) {
            AdnLogger.error(TAG, e)
            null
        }
    }

    private suspend fun fetchAppSetIdInfo(): AppSetIdInfo? {
        return try {
            AppSet.getClient(context)
                .appSetIdInfo
                .awaitResult<AppSetIdInfo>()
        } catch (e: Throwable) {
            AdnLogger.error(TAG, e)
            null
        }
    }

    override suspend fun getAdvertisingInfo(): AdvertisingInfo? {
        return cachedInfo ?: run {
            val idInfo = fetchAdvertisingIdInfo()
            val appSetInfo = fetchAppSetIdInfo()

            // If both lookups fail, nothing is cached, so the next call tries both again.
            if (idInfo != null || appSetInfo != null) {
                cachedInfo = AdvertisingInfo(
                    idInfo?.id,
                    appSetInfo?.id,
                    idInfo?.isLimitAdTrackingEnabled
                )
            }
            return cachedInfo
        }
    }

    companion object {
        private const val TAG = "AdvertisingDataService"
    }
}
