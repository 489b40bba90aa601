package core.services

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object JsonContentInstaller {
    /**
     * Uses its own Json built by JsonBuilderSettings, not the getJson instance.
     */
    fun installJson(config: ContentNegotiation.Config) {
        config.json(Json {
            JsonBuilderSettings(this)
        })
    }

}
