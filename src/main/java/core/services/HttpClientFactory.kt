/*
 * Creates an OkHttp-backed Ktor client and applies the shared plugin setup to it.
 */
package core.services

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

internal object HttpClientFactory : () -> HttpClient {
    override operator fun invoke(): HttpClient = HttpClient(OkHttp.create()) {
        HttpClientConfigurer.configureClient(this)
    }
}
