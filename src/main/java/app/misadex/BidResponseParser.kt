/*
 * Turns a bid request's raw JSON payload into ad data. parseBid dispatches on the request type,
 * and parseBidResponse decodes the payload with the injected Json parser. Both success and any
 * failure come back wrapped in a Result instead of being thrown.
 */
package app.misadex

import ad.display.AdData
import app.ads.BidResponse
import common.result.Result
import core.services.getJson
import io.voodoo.adn.sdk.open.AdnAdRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import logging.AdnLogger
import repository.AdRepository

internal class BidResponseParser(
    private val parser: Json = getJson(),
) : AdRepository {

    private fun parseBidResponse(payload: String?): Result<AdData> {
        // A null payload fails at once, without logging.
        if (payload == null) {
            return Result.failure(Exception("Empty Bid Response"))
        }
        return try {
            val dto = parser.decodeFromString<BidResponse>(payload)
            Result.success(dto.toAdData())
        } catch (e: Exception) {
            // Decoding or mapping errors are logged before being returned as a failure.
            AdnLogger.error(TAG, e)
            Result.failure(e)
        }
    }

    override suspend fun parseBid(request: AdnAdRequest): Result<AdData> = when (request) {
        is AdnAdRequest.BidRequest -> parseBidResponse(request.bidPayload)
    }

    companion object {
        private const val TAG = "AdRepository"
    }
}
