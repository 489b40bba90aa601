/*
 * Turns a WebView's navigations, load errors and renderer crashes into onPageDone or
 * onWrapperError calls on a WebViewListener. URIs accepted by isAdnScheme are consumed here and
 * dispatched by host, and every other navigation is decided by the listener. The wrapperComplete
 * flag decides whether onPageFinished also reports completion. It is set through checkWrapperHtml
 * or setWrapperComplete before the page loads.
 */
package ads.ui

import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import core.services.isAdnScheme

open class HtmlWrapperClient(
    private val listener: WebViewListener
) : WebViewClientCompat() {

    private var wrapperComplete = false

    /**
     * Any exception while inspecting the request makes this return false, so the WebView loads the
     * URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return try {
            val uri = request.url
            when {
                uri.isAdnScheme() -> {
                    handleWrapperUri(uri)
                    true
                }
                else -> listener.shouldOverrideUrl(request.url)
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun handleWrapperUri(uri: Uri) {
        Log.d("WebView", "Html Wrapper Complete : $uri")
        when (uri.host) {
            "wrapper-success" -> {
                listener.onPageDone()
            }
            "wrapper-error" -> {
                listener.onWrapperError( "HtmlWrapperError")
            }
            else -> {
                listener.onWrapperError( "HtmlWrapperUnknownCommand")
            }
        }
    }

    fun checkWrapperHtml(html: String) {
        // This is only a substring test: any occurrence of wrapper-success in the markup marks the
        // page as reporting its own completion.
        wrapperComplete = html.contains("wrapper-success")
    }

    fun setWrapperComplete(value : Boolean) {
        wrapperComplete = value
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!wrapperComplete) {
            listener.onPageDone()
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        listener.onWrapperError("AdWebViewError")
        Log.d("WebView", "onReceivedError : $description")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        listener.onWrapperError("AdWebViewProcessGoneError")
        Log.e("WebView", "AdWebViewProcessGoneError")
        // Returning true marks the crash as handled, so the app process is not killed along with
        // the renderer.
        return true
    }
}
