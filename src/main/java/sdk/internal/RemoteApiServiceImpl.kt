/*
 * Posts tracking events as a JSON body to the tracking server and turns the outcome into a Result.
 * A non-success status becomes a failure that carries the status. An exception thrown by the
 * request is logged and returned as a failure instead of being rethrown.
 */
package sdk.internal

import app.ads.TrackingEventBody
import logging.AdnLogger
import common.result.Result
import common.result.timeout
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Internal client for communicating with the tracking server.
 */
internal class RemoteApiServiceImpl(
    private val httpClient: HttpClient
) : RemoteApiService {
    override suspend fun sendTrackingEvents(events: List<TrackingEventBody>?): Result<Unit> {
        return try {
            val response = httpClient.post(trackingEndpoint()) {
                timeout(12000L)
                contentType(ContentType.Application.Json)
                setBody(events)
            }
            if (response.status.isSuccess()) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Http Error status: ${response.status}"))
            }
        } catch (e: Exception) {
            AdnLogger.error(TAG, e)
            Result.failure(e)
        }
    }

    companion object {
        private const val TAG: String = "RemoteApiService"

        /** The setting that points tracking at another server, such as a local one in a run or test. */
        const val ENDPOINT_PROPERTY = "adn.tracking.endpoint"

        /**
         * The property is read on every call, so setting it at runtime affects the next request.
         * Without it, the default collector URL is used.
         */
        fun trackingEndpoint(): String =
            System.getProperty(ENDPOINT_PROPERTY) ?: "https://tracking.example/collect"
    }
}
