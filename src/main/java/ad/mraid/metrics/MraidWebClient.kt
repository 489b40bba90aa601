/*
 * Routes WebView resource requests through a WebViewAssetLoader that serves app assets. Any
 * request whose URL ends in mraid.js is answered with the bundled adn.mraid.js.
 */
package ad.mraid.metrics

import ads.ui.HtmlWrapperClient
import ads.ui.WebViewListener
import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader

class MraidWebClient(
    context: Context, listener: WebViewListener
) : HtmlWrapperClient(listener) {

    // Serves mraid.js from the app assets instead of the requested location.
    private fun resolveUrl(request: WebResourceRequest): Uri {
        var urlString = request.url?.toString() ?: ""
        if (urlString.endsWith("mraid.js")) {
            Log.w("WebView", "Replacing mraid.js with assets version")
            urlString = "https://appassets.androidplatform.net/adn.mraid.js"
        }
        return Uri.parse(urlString)
    }

    /**
     * The path handler on "/" maps the whole appassets.androidplatform.net domain onto the assets
     * folder.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Requests outside the loader's domain get null, and so does any exception, which leaves
        // the WebView to load them itself.
        return runCatching {
            assetLoader.shouldInterceptRequest(resolveUrl(request))
        }.getOrNull()
    }

}
