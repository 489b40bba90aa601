/*
 * Builds a Json instance configured by JsonDefaults for the shared holder.
 */
package core.services

import kotlinx.serialization.json.Json

internal object JsonFactory : () -> Json {
    override operator fun invoke(): Json = Json {
        JsonDefaults(this)
    }
}
