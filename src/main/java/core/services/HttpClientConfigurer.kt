/*
 * Sets up a Ktor client with three plugins: a user agent from the shared provider, JSON content
 * negotiation configured by JsonBuilderSettings, and the timeout plugin that applyTimeout's
 * per-request timeout needs.
 */
package core.services

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation

internal object HttpClientConfigurer {
    fun configureClient(client: HttpClientConfig<*>) {
        client.install(UserAgent) {
            UserAgentInstaller.installUserAgent(this)
        }
        client.install(ContentNegotiation) {
            JsonContentInstaller.installJson(this)
        }
        client.install(HttpTimeout)
    }
}
