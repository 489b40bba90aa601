/*
 * Measures the real size of an activity's display in pixels and in dp, choosing the display API by
 * SDK level.
 */
package core.services

import adn.util.pxToDp
import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat

internal class ScreenMetricsProvider(private val act: Activity) : ScreenMetricsSource {
    override suspend fun invoke(): ScreenMetrics {
        val metrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= 30) {
            act.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            ContextCompat.getSystemService(act, WindowManager::class.java)?.defaultDisplay?.getRealMetrics(metrics)
        }

        // When no display is found, the metrics keep the values of the new DisplayMetrics, and
        // these pass through unchanged.
        val w = metrics.widthPixels
        val h = metrics.heightPixels
        return ScreenMetrics(w, h, act.pxToDp(w), act.pxToDp(h))
    }
}
