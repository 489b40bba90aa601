/*
 * Records where the last single tap was lifted, relative to the touched view, for a click handler
 * to read later.
 */
package ads.ui

import android.view.GestureDetector
import android.view.MotionEvent
import app.ad.ScreenPoint
import kotlinx.coroutines.flow.MutableStateFlow

internal class TapCoordinateListener : GestureDetector.SimpleOnGestureListener() {

    /**
     * Null until the first tap-up; after that it holds the most recent point.
     */
    private val tapState = MutableStateFlow<ScreenPoint?>(null)

    fun getTapState() = tapState.value

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        tapState.value = ScreenPoint(e.x, e.y)
        // False keeps this gesture from consuming ACTION_UP, so the view's own click handling
        // still runs.
        return false
    }
}
