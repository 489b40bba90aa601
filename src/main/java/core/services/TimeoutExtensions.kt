/*
 * Sets a whole-request timeout in milliseconds on a single Ktor request.
 */
package core.services

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

fun HttpRequestBuilder.applyTimeout(timeoutMs: Long) {
    timeout {
        requestTimeoutMillis = timeoutMs
    }
}
