/*
 * Sends VAST tracking pings. Each track call makes one request id, then on an IO coroutine sends
 * one GET per URL, each built by TrackingUrlBuilder from the base URL, error code, duration,
 * creative id and that id. A failure on one URL is caught, so the remaining URLs are still sent.
 */
package app.tracking

import io.ktor.client.statement.HttpStatement
import io.ktor.client.HttpClient
import model.AdErrorCode
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url

internal class VastTrackerImpl internal constructor(
    private val httpClient: HttpClient
) : VastTracker {

    private val scope = CoroutineScope(Dispatchers.IO)

    override fun track(
        urls: List<String>,
        errorCode: AdErrorCode?,
        assetDuration: Int?,
        creativeId: String?
    ) {
        // The id is made before launch, so every URL in this batch shares it.
        val requestId = TrackingUrlBuilder.newRequestId()
        scope.launch(Dispatchers.IO) {
            for (url in urls) {
                try {
                    val finalUrl = TrackingUrlBuilder.build(
                        baseUrl = url,
                        errorCode = errorCode?.code,
                        assetDuration = assetDuration,
                        creativeId = creativeId,
                        requestId = requestId
                    )
                    HttpRequestBuilder().apply {
                        url(finalUrl)
                        method = HttpMethod.Get
                    }.let { HttpStatement(it, httpClient) }.execute()
                } catch (e: Exception) {
                    // Best-effort tracking — failures are silent
                }
            }
        }
    }
}
