package ads.mraid

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView runs no page: this one finishes loading 300 ms after it starts, and keeps
 * every script evaluated in the page.
 */
@Implements(WebView::class)
class PageWebViewShadow : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(
        baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?
    ) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        Handler(Looper.getMainLooper()).postDelayed({ webViewClient?.onPageFinished(null, baseUrl) }, 300)
    }

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        scripts += script.orEmpty()
    }

    companion object {
        val scripts = mutableListOf<String>()

        /** What the page asks for when it opens [url]. */
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
    }
}
