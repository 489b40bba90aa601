package core.services

import android.content.Context
import android.net.Uri

fun createUrlOpener(context: Context): UrlOpener = UrlOpenerImpl(context)

fun Uri.isAdnScheme(): Boolean = this.scheme == "adn"

/**
 * Matches store hosts under any scheme, or the market scheme with any host.
 */
fun Uri.isStoreUri(): Boolean = "play.google.com" == this.host ||
        "market.android.com" == this.host ||
        "market" == this.scheme

fun Uri.isWebOrStoreUri(): Boolean = this.isHttpUri() || this.isStoreUri()

/**
 * Scheme comparison is case-sensitive, so an uppercase HTTP scheme is not matched.
 */
fun Uri.isHttpUri(): Boolean = "http" == this.scheme || "https" == this.scheme

/**
 * Parses this string and checks if the URL
 * scheme is `http` or `https`.
 */
fun String?.isHttpUrl(): Boolean = parseUri().run {
    // Null input or a parse failure gives null here, which counts as not http.
    if (this == null) {
        return false
    }

    return isHttpUri()
}

fun Uri.isMraidUri(): Boolean = this.scheme == "mraid"


/**
 * Tries to parse URL string to an [Uri].
 */
fun String?.parseUri(): Uri? = if (this == null) {
    null
} else runCatching {
    Uri.parse(this)
}.getOrNull()
