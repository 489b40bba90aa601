/*
 * Registers a Json converter with Ktor content negotiation, configured by JsonBuilderSettings, for
 * request and response bodies.
 */
package core.services

import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object JsonContentInstaller {
    fun installJson(config: ContentNegotiationConfig) {
        config.json(Json {
            JsonBuilderSettings(this)
        })
    }

}
