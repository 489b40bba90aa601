/*
 * Reads a prefixed integer system property, falling back to default when it is missing, unparsable
 * or forbidden.
 */
package io.config

internal fun readIntProperty(name: String, default: Int): Int = try {
    System.getProperty("io.ktor.utils.io.$name")?.let(String::toIntOrNull) ?: default
} catch (_: SecurityException) {
    default
}
