/*
 * Hands out one lazily created Json instance built by JsonFactory.
 */
package core.services

import kotlinx.serialization.json.Json

fun getJson(): Json = getJsonInstance()

private fun getJsonInstance() = jsonLazy.value

private val jsonLazy: Lazy<Json> = lazy(JsonFactory)
