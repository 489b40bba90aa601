package app.tracking

import app.misadex.TrackingEventSenderImpl
import app.misadex.BidResponseParser
import app.misadex.MisaDexRepository
import core.services.getConnectionStatusService
import core.services.getHttpClient
import repository.AdRepository
import repository.TrackingEventSender
import repository.BidTokenService
import sdk.api.SdkCoreApi
import sdk.internal.RemoteApiServiceImpl
import service.LocalDataService
import service.LocalDataServiceImpl
import service.NetworkServiceImpl

/**
 * The object graph over the SDK core. Each part is built on first use, which comes after
 * initialization, and then shared; the network parts share one HttpClient.
 */
internal class SdkInjector(sdkCore: SdkCoreApi) {
    private val localDataService: LocalDataService by lazy { LocalDataServiceImpl(sdkCore) }
    private val bidTokens by lazy {
        MisaDexRepository(localDataService, NetworkServiceImpl(getConnectionStatusService()))
    }
    private val bidParser by lazy { BidResponseParser() }
    private val trackingSender by lazy {
        TrackingEventSenderImpl(RemoteApiServiceImpl(getHttpClient()), localDataService)
    }

    fun getMisaDexService(): BidTokenService = bidTokens

    fun getAdRepository(): AdRepository = bidParser

    /** The tracking sender: ad events go out through it as one JSON batch. */
    fun getTrackingEventSender(): TrackingEventSender = trackingSender
}
