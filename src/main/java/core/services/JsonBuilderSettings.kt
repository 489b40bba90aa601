/*
 * Json settings for HTTP bodies: null properties omitted, defaults written, lenient parsing,
 * special floats and structured map keys allowed, compact output.
 */
package core.services

import kotlinx.serialization.json.JsonBuilder

internal object JsonBuilderSettings : (JsonBuilder) -> Unit {
    override operator fun invoke(builder: JsonBuilder) {
        builder.explicitNulls = false
        builder.encodeDefaults = true
        builder.isLenient = true
        builder.allowSpecialFloatingPointValues = true
        builder.allowStructuredMapKeys = true
        builder.prettyPrint = false
        builder.useArrayPolymorphism = false
    }

}
