package repository

import common.result.Result
import io.voodoo.adn.sdk.open.AdnAdPlacement

/**
 * Builds the base64 bid token for a placement.
 */
interface BidTokenService {
    suspend fun buildMisaDex(placement: AdnAdPlacement): Result<String>
}
