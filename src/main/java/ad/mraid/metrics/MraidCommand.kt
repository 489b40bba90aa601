/*
 * Parses MRAID request URIs into typed commands. parse picks a command from the URI host, flattens
 * the query parameters into a string map, and hands that map to a parser for that command. Each
 * parser returns a command or null. Resize, Open and PlayVideo parsing run inside runCatching, so
 * exceptions there become null or a default.
 */
package ad.mraid.metrics

import android.net.Uri
import android.text.TextUtils
import core.services.isMraidUri
import model.Orientation

/**
 * name holds the same string that parse matches against the URI host for each command.
 */
sealed class MraidCommand(val name: String) {
    data object Close : MraidCommand(name = "close")

    data class Expand(val uri: Uri?) : MraidCommand(name = "expand")

    data class Open(val uri: Uri? = null) : MraidCommand(name = "open")

    data class PlayVideo(val uri: Uri) : MraidCommand(name = "playVideo")

    data class SetOrientationProperties(
        val allowOrientationChange: Boolean,
        val forceOrientation: Orientation,
    ) : MraidCommand(name = "setOrientationProperties")

    data class Resize(
        val widthDp: Int,
        val heightDp: Int,
        val offsetX: Int,
        val offsetY: Int,
        val allowOffscreen: Boolean,
    ) : MraidCommand(name = "resize")

    // The names MraidAdControllerImpl matches the commands by.
    typealias CloseCommand = Close
    typealias ExpandCommand = Expand
    typealias OpenCommand = Open
    typealias PlayVideoCommand = PlayVideo
    typealias SetOrientationPropertiesCommand = SetOrientationProperties
    typealias ResizeCommand = Resize

    companion object {
        // Returns null for non-MRAID URIs, unknown commands and invalid parameters
        fun parse(uri: Uri): MraidCommand? {
            if (!uri.isMraidUri()) return null

            val params = parseQueryParams(uri)

            // The host selects the command: a URI with host "resize" goes to parseResize, and a
            // null host returns null before any matching.
            return when (uri.host ?: return null) {
                "playVideo" -> parsePlayVideo(params)

                "resize" -> parseResize(params)

                "setOrientationProperties" -> parseSetOrientationProperties(params)

                "open" -> parseOpen(params)

                "expand" -> parseExpand(params)

                "close" -> Close

                else -> null
            }
        }

        private fun parsePlayVideo(map: Map<String, String>): PlayVideo? {
            // uri is the only required parameter; without it no PlayVideo is made.
            val uriStr = map["uri"] ?: return null
            return runCatching { PlayVideo(Uri.parse(uriStr)) }.getOrNull()
        }

        private fun parseExpand(map: Map<String, String>): Expand {
            // A missing or unparsable url still yields Expand, with a null uri.
            val url = map["url"]?.let { runCatching { Uri.parse(it) }.getOrNull() }
            return Expand(url)
        }

        private fun parseOpen(map: Map<String, String>): Open {
            // Any failure while building the command falls back to Open with a null uri.
            return runCatching {
                Open(map["url"]?.let { Uri.parse(it) })
            }.getOrDefault(Open())
        }

        private fun parseSetOrientationProperties(map: Map<String, String>): SetOrientationProperties? {
            // Accepts only exactly "true" or "false"; any other value or a missing parameter
            // returns null, as does a null from Orientation.fromStringOrNull.
            val allowChange = map["allowOrientationChange"]?.toBooleanStrictOrNull() ?: return null
            val forceOrientation = Orientation.fromStringOrNull(map["forceOrientation"]) ?: return null
            return SetOrientationProperties(
                allowOrientationChange = allowChange,
                forceOrientation = forceOrientation
            )
        }

        private fun parseResize(map: Map<String, String>): Resize? {
            // Missing, non-decimal or out-of-range numbers throw inside runCatching and give null.
            // Because repeated parameters are comma-joined, width=320&width=480 becomes "320,480",
            // which fails toInt and drops the whole command.
            return runCatching {
                // allowOffscreen is true unless its value is exactly "false"; a missing value or
                // "no" gives null from parseBoolean, and null is not false.
                Resize(
                    widthDp = parseInt(map["width"]).requireInRange(0..100_000),
                    heightDp = parseInt(map["height"]).requireInRange(0..100_000),
                    offsetX = parseInt(map["offsetX"]).requireInRange(-100_000..100_000),
                    offsetY = parseInt(map["offsetY"]).requireInRange(-100_000..100_000),
                    allowOffscreen = map["allowOffscreen"]?.parseBoolean() != false
                )
            }.getOrNull()
        }

        // Repeated parameters are joined with commas
        private fun parseQueryParams(uri: Uri): Map<String, String> {
            return uri.queryParameterNames.associateWith { name ->
                TextUtils.join(",", uri.getQueryParameters(name))
            }
        }

        /**
         * Case-sensitive, so "True" or "1" map to null.
         */
        private fun String.parseBoolean(): Boolean? = when (this) {
            "true" -> true

            "false" -> false

            else -> null
        }

        private fun parseInt(s: String?): Int {
            // The null case and the NumberFormatException from toInt are both
            // IllegalArgumentExceptions, which parseResize catches.
            return s?.toInt(radix = 10) ?: throw IllegalArgumentException("Integer parameter is null")
        }

        private fun Int.requireInRange(range: IntRange): Int {
            // Bounds are inclusive, so widths of 0 and 100000 both pass.
            require(this in range) { "Integer parameter out of range: $this" }
            return this
        }
    }
}
