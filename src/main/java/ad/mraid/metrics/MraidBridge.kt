package ad.mraid.metrics

import app.ad.AdResult
import app.ad.Destroyable
import kotlinx.coroutines.flow.SharedFlow
import ad.model.AdFormat
import ad.model.MraidState as Placement

interface MraidBridge : Destroyable {
    fun setPlacement(placement: Placement)
    fun setExpandProperties(format: AdFormat)
    fun setSupportedFeatures(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean
    )
    fun setLoadListener(webView: MraidWebView)
    fun executeCommand(command: MraidCommand, errorMessage: String)
    fun setViewable(viewable: Boolean)
    fun close()
    /**
     * A failed evaluation resolves to an error result carrying a String.
     */
    suspend fun evaluateJs(script: String): AdResult<Unit, String>
    fun openVideo(layoutRects: LayoutRects)
    /**
     * Parsed commands are published here, and each emission reaches every active collector.
     */
    val commands: SharedFlow<MraidCommand>
}
