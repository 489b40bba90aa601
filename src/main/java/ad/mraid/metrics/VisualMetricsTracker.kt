/*
 * Watches an attached MraidWebView's layout and publishes its visibility and layout rectangles as
 * StateFlows. Layout callbacks are debounced on the main dispatcher. After the delay, visibility
 * is refreshed and the shared LayoutRects is updated before a new MetricsState is emitted. Nothing
 * is tracked until attachView is called, and destroy detaches the listener and cancels any pending
 * update.
 */
package ad.mraid.metrics

import android.content.Context
import android.view.View
import app.ad.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VisualMetricsTracker(context: Context) : Destroyable {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var layoutJob: Job? = null

    private val layoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            onLayoutChanged(left, top, right, bottom)
        }

    // Debounces layout changes before publishing visibility and metrics.
    private fun onLayoutChanged(left: Int, top: Int, right: Int, bottom: Int) {
        layoutJob?.cancel()
        // Each change cancels the pending job, so changes at 0 ms and 150 ms produce one update at
        // 350 ms that uses the second change's edges.
        layoutJob = scope.launch {
            delay(200)
            refreshVisibility()
            applyMetrics(left, top, right, bottom)
        }
    }

    private fun applyMetrics(left: Int, top: Int, right: Int, bottom: Int) {
        metrics.update(left, top, right, bottom)
        // MetricsState is not a data class, so the new instance always differs from the old one
        // and the flow emits, even though it wraps the same mutated LayoutRects.
        metricsFlow.value = MetricsState(metrics)
    }

    private val visibleFlow = MutableStateFlow(false)

    private fun refreshVisibility() {
        visibleFlow.value = isVisible()
    }

    private var webView: MraidWebView? = null

    fun isVisible(): Boolean {
        webView?.let {
            return it.visibility == View.VISIBLE
        }
        return false
    }

    fun attachView(webView: MraidWebView) {
        // A view attached before stops feeding this tracker.
        this.webView?.removeOnLayoutChangeListener(layoutChangeListener)
        this.webView = webView
        runCatching {
            webView.removeOnLayoutChangeListener(layoutChangeListener)
        }
        this.webView?.addOnLayoutChangeListener(layoutChangeListener)
        refreshVisibility()
    }

    val visibleState: StateFlow<Boolean> = visibleFlow

    val metrics = LayoutRects(context.applicationContext);

    class MetricsState(val metrics: LayoutRects)

    private val metricsFlow = MutableStateFlow(MetricsState(metrics))
    val metricsState: StateFlow<MetricsState> = metricsFlow

    override fun destroy() {
        layoutJob?.cancel()
        webView?.removeOnLayoutChangeListener(layoutChangeListener)
    }
}
