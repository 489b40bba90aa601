/*
 * Json settings for the shared instance: lenient parsing, unknown keys ignored, null properties
 * left out.
 */
package core.services

import kotlinx.serialization.json.JsonBuilder

internal object JsonDefaults : (JsonBuilder) -> Unit {
    override operator fun invoke(builder: JsonBuilder) {
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
        builder.explicitNulls = false
    }

}
