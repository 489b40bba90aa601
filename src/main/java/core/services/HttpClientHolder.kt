/*
 * Hands out one lazily created HTTP client shared by all callers.
 */
package core.services

import io.ktor.client.HttpClient

fun getHttpClient(): HttpClient = getClientInstance()

private fun getClientInstance() = clientLazy.value

private val clientLazy: Lazy<HttpClient> = lazy(HttpClientFactory)
