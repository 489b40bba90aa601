/*
 * Decodes JSON into a composite ad and maps it to the model. Any decoding or mapping exception
 * comes back as a failure instead of being thrown.
 */
package app.remoteconfig

import app.ad.AdResult
import composite.ad.CompositeAd
import core.services.getJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import model.Ad

internal class JsonConfigSource(private val parser: Json = getJson()) : ConfigSource {
    override suspend fun invoke(json: String): AdResult<Ad, Exception> =
        try {
            val ad = parser.decodeFromString<CompositeAd>(json)
            AdResult.Success(ad.toModel())
        } catch (e: Exception) {
            AdResult.Failure(e)
        }
}
