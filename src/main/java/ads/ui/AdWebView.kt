package ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import app.ad.AdResult

/**
 * The WebView that ad pages run in: JavaScript and DOM storage on, and the page
 * load reported through [setPageListener] (success when the page is done, else the error tag).
 */
abstract class AdWebView(context: Context) : WebView(context), WebViewListener {
    private var pageListener: ((AdResult<Unit, String>) -> Unit)? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun initSettings() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun setZoomEnabled(enabled: Boolean) {
        settings.setSupportZoom(enabled)
        settings.builtInZoomControls = enabled
        settings.displayZoomControls = false
    }

    fun setAutoPlayMediaEnabled(enabled: Boolean) {
        settings.mediaPlaybackRequiresUserGesture = !enabled
    }

    abstract fun getWebClient(): HtmlWrapperClient

    internal fun setPageListener(listener: (AdResult<Unit, String>) -> Unit) {
        pageListener = listener
    }

    override fun onPageDone() {
        pageListener?.invoke(AdResult.Success(Unit))
    }

    override fun onWrapperError(reason: String) {
        pageListener?.invoke(AdResult.Failure(reason))
    }
}
