/*
 * Callbacks HtmlWrapperClient uses to report completion, wrapper errors and navigation decisions.
 */
package ads.ui

import android.net.Uri

interface WebViewListener {
    fun onWrapperError( reason: String)
    fun onPageDone()
    fun shouldOverrideUrl(uri: Uri): Boolean
}
