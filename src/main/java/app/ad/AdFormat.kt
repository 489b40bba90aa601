/*
 * Two creative formats an ad can take: VAST or composite.
 */
package app.ad

enum class AdFormat {
    VAST,
    COMPOSITE
}
