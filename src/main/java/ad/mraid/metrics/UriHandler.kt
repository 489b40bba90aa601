/*
 * A single-method functional interface, so a lambda can decide whether it handles a given Uri.
 */
package ad.mraid.metrics

import android.net.Uri

fun interface UriHandler {
    fun canHandle(uri: Uri): Boolean
}
