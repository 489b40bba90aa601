/*
 * Contract for turning a JSON string into an ad result, invoked like a function.
 */
package app.remoteconfig

import app.ad.AdResult
import model.Ad

internal interface ConfigSource {
    suspend operator fun invoke(json: String): AdResult<Ad, Exception>
}
