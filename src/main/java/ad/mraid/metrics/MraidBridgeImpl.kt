package ad.mraid.metrics

import ad.model.AdFormat
import ad.model.MraidState
import android.net.Uri
import app.ad.AdResult
import core.services.isMraidUri
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Talks to the page through the mraidbridge object of the adn.mraid.js asset: each setter is one
 * mraidbridge call evaluated in the page, and each mraid:// URL that the page opens is parsed with
 * MraidCommand.parse and published on commands.
 */
internal class MraidBridgeImpl(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : MraidBridge {

    private var webView: MraidWebView? = null

    private val commandFlow = MutableSharedFlow<MraidCommand>()
    override val commands: SharedFlow<MraidCommand> = commandFlow

    override fun attachWebView(webView: MraidWebView) {
        this.webView = webView
        webView.setMraidJsCommandListener(::onUri)
    }

    /**
     * Every mraid:// URL is consumed, so the WebView never navigates to one; one that does not
     * parse is dropped.
     */
    private fun onUri(uri: Uri): Boolean {
        if (!uri.isMraidUri()) return false
        MraidCommand.parse(uri)?.let { command -> scope.launch { commandFlow.emit(command) } }
        return true
    }

    /**
     * Loads the HTML page (with the mraid.js script added when the page has none) and resolves
     * once the page is done, or with the WebView's error tag.
     */
    override suspend fun loadHtml(html: String): AdResult<Unit, String> {
        val webView = webView ?: return AdResult.Failure("MraidWebViewMissing")
        val result = CompletableDeferred<AdResult<Unit, String>>()
        webView.setPageListener { result.complete(it) }
        webView.getWebClient().checkWrapperHtml(html)
        val page = if (html.contains("mraid.js")) html else "$MRAID_SCRIPT$html"
        webView.loadDataWithBaseURL(BASE_URL, page, "text/html", "UTF-8", null)
        return result.await()
    }

    private fun call(js: String) {
        webView?.evaluateJavascript("window.mraidbridge&&mraidbridge.$js", null)
    }

    override fun setState(state: MraidState) = call("setState('${state.value}')")

    /**
     * The placement type decides the page's expand properties: an interstitial is modal and fills
     * the screen.
     */
    override fun setPlacementType(placementType: AdFormat) =
        call("setPlacementType('${placementType.placementType}')")

    override fun setSupportedFeatures(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean
    ) = call("setSupports($sms,$tel,$calendar,$storePicture,$inlineVideo)")

    override fun setViewable(viewable: Boolean) = call("setIsViewable($viewable)")

    /**
     * Pushes the size metrics (in dp): the current position and the size of the container.
     */
    override fun setMetrics(metrics: LayoutRects) {
        val position = metrics.position
        val size = metrics.size
        call("setMetrics(${position.left},${position.top},${size.width()},${size.height()})")
    }

    /**
     * Ends the set-up: the page receives the ready event.
     */
    override fun notifyReady() = call("notifyReadyEvent()")

    override fun notifyError(command: MraidCommand, errorMessage: String) =
        call("notifyErrorEvent(${JSONObject.quote(errorMessage)},'${command.name}')")

    override fun destroy() {
        scope.cancel()
        webView = null
    }

    private companion object {
        const val BASE_URL = "https://appassets.androidplatform.net/"
        const val MRAID_SCRIPT = "<script src=\"mraid.js\"></script>"
    }
}
