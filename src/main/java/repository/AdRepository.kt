package repository

import ad.display.AdData
import common.result.Result
import io.voodoo.adn.sdk.open.AdnAdRequest

/**
 * Turns an ad request into the ad data to show.
 */
interface AdRepository {
    suspend fun parseBid(request: AdnAdRequest): Result<AdData>
}
