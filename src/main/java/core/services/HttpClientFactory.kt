package core.services

import io.ktor.client.HttpClient

internal object HttpClientFactory : () -> HttpClient {
    /**
     * All plugin setup for the client lives in HttpClientConfigurer.
     */
    override operator fun invoke(): HttpClient = HttpClient(ii.a_2.a.a()) {
        HttpClientConfigurer.configureClient(this)
    }
}
