package io.voodoo.adn.sdk.open

/**
 * What a fullscreen ad loads from.
 */
sealed class AdnAdRequest {

    /**
     * A bid response won for a placement; a null payload fails the load.
     */
    class BidRequest(val placementId: String, val bidPayload: String?) : AdnAdRequest()

    companion object {
        @JvmStatic
        fun bidRequest(placementId: String, bidResponse: String?): AdnAdRequest =
            BidRequest(placementId, bidResponse)
    }
}
