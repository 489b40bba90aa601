package ads.ui

import android.view.GestureDetector
import android.view.MotionEvent
import app.ad.ClickThroughEvent
import kotlinx.coroutines.flow.MutableStateFlow

internal class TapCoordinateListener : GestureDetector.SimpleOnGestureListener() {

    private val tapState = MutableStateFlow<ClickThroughEvent?>(null)

    /**
     * Null until the first single tap, then the position of the latest one.
     */
    fun getTapState() = tapState.value

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        tapState.value = ClickThroughEvent(e.x, e.y)
        // Returning false leaves the event unconsumed, so the view still performs its click.
        return false
    }
}
