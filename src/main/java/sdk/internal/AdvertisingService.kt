/*
 * Supplies advertising identifiers through a suspending call that may return null.
 */
package sdk.internal

import ad.display.AdvertisingInfo

internal interface AdvertisingService {
    suspend fun getAdvertisingInfo(): AdvertisingInfo?
}
