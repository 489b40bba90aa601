/*
 * Hands out one lazily created JsonConfigSource, which every defaultSource call shares.
 */
package app.remoteconfig

private val defaultSourceLazy: Lazy<JsonConfigSource> = lazy { JsonConfigSource() }

internal fun defaultSource(): ConfigSource = jsonConfigSource()

private fun jsonConfigSource(): JsonConfigSource = defaultSourceLazy.value
