package core.services

import adn.util.openCustomTab
import android.content.Context
import android.net.Uri

internal class UrlOpenerImpl(private val context: Context) : UrlOpener {
    /**
     * Tries to open given URI in the best suitable way.
     */
    fun tryOpenUri(uri: Uri): Boolean = context.openCustomTab(uri)

    override fun open(url: String): Boolean {
        // Null or unparsable URLs return false without trying to open anything.
        val uri = url.parseUri() ?: return false
        return tryOpenUri(uri)
    }
}
