/*
 * Configures an AdWebView for MRAID content with a transparent background, no zoom and media
 * autoplay, and passes URLs the page opens to an optional UriHandler.
 */
package ad.mraid.metrics

import ads.ui.AdWebView
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.webkit.WebView

class MraidWebView(context: Context) : AdWebView(context) {
    private var listener: UriHandler? = null

    /**
     * This must be declared before the init block, which installs it as the webViewClient.
     */
    private val webClient = MraidWebClient(context, this)

    init {
        WebView.setWebContentsDebuggingEnabled(false)

        initSettings()
        setZoomEnabled(false)

        setAutoPlayMediaEnabled(true)
        webViewClient = webClient
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun shouldOverrideUrl(url: Uri): Boolean {
        Log.d("WebView", "OverrideUrl: $url")
        // Without a listener the result is false.
        return listener?.canHandle(url) ?: false
    }

    fun setMraidJsCommandListener(listener: UriHandler) {
        this.listener = listener
    }

    override fun getWebClient(): MraidWebClient {
        return webClient
    }
}
