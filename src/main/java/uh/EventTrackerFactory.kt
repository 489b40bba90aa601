package uh

import core.services.getHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AdnLogger

object EventTrackerFactory {
    fun create(): EventTracker = HttpEventTracker(getHttpClient())
}

/**
 * Each pixel is one GET through the shared HTTP client, sent in the background; a failed one is
 * logged.
 */
internal class HttpEventTracker(
    private val httpClient: HttpClient,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : EventTracker {
    override fun track(urls: List<String>): Boolean {
        urls.forEach { url ->
            scope.launch {
                runCatching { httpClient.get(url) }.onFailure { AdnLogger.e("EventTracker", it) }
            }
        }
        return true
    }
}
