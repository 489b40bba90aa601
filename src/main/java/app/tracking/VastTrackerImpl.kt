package app.tracking

import call.HttpCall
import client.HttpClient
import model.AdErrorCode
import http.RequestPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import request.HttpRequestBuilder
import request.HttpRequests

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
        // One request id is made per call and shared by every URL in it, so all pings for one
        // event carry the same id.
        val requestId = TrackingUrlBuilder.newRequestId()
        // Requests run on the IO dispatcher, so track() returns at once without waiting on the
        // network.
        scope.launch(Dispatchers.IO) {
            for (url in urls) {
                // The try sits inside the loop, so one failing URL does not stop the remaining
                // ones.
                try {
                    val finalUrl = TrackingUrlBuilder.build(
                        baseUrl = url,
                        errorCode = errorCode?.code,
                        assetDuration = assetDuration,
                        creativeId = creativeId,
                        requestId = requestId
                    )
                    HttpRequestBuilder().apply {
                        HttpRequests.setUrl(this, finalUrl)
                        setPolicy(RequestPolicy.DEFAULT)
                    }.let { HttpCall(it, httpClient) }.execute()
                } catch (e: Exception) {
                    // Best-effort tracking — failures are silent
                }
            }
        }
    }
}
