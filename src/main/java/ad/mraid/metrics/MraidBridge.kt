/*
 * Declares the link between native ad code and an attached MraidWebView. Callers push state,
 * placement type, supported features, viewability and layout metrics in. They collect parsed
 * MraidCommand requests from the commands SharedFlow.
 */
package ad.mraid.metrics

import app.ad.AdResult
import app.ad.Destroyable
import kotlinx.coroutines.flow.SharedFlow
import ad.model.AdFormat
import ad.model.MraidState

interface MraidBridge : Destroyable {
    fun setState(state: MraidState)
    fun setPlacementType(placementType: AdFormat)
    fun setSupportedFeatures(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean
    )
    fun attachWebView(webView: MraidWebView)
    fun notifyError(command: MraidCommand, errorMessage: String)
    fun setViewable(viewable: Boolean)
    fun notifyReady()
    suspend fun loadHtml(html: String): AdResult<Unit, String>
    fun setMetrics(metrics: LayoutRects)
    val commands: SharedFlow<MraidCommand>
}
