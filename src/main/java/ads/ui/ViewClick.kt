/*
 * Gives a view a click callback that also receives where the tap landed. A GestureDetector fed
 * from the touch listener records the point, and the click listener reads it.
 */
package ads.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.ad.ScreenPoint

fun View.setOnTapListener(onClick: (ScreenPoint?) -> Unit) {
    val coordinateListener = TapCoordinateListener()
    val detector = GestureDetector(context, coordinateListener)
    setOnTouchListener { view, motionEvent ->
        handleTouch(detector, view, motionEvent)
    }
    setOnClickListener { view ->
        handleClick(onClick, coordinateListener, view)
    }
}

private fun handleTouch(
    detector: GestureDetector,
    view: View?,
    motionEvent: MotionEvent
): Boolean {
    // The detector's result becomes the touch listener's, so events it does not consume reach the
    // view's own click handling.
    return detector.onTouchEvent(motionEvent)
}

private fun handleClick(
    onClick: (ScreenPoint?) -> Unit,
    coordinateListener: TapCoordinateListener,
    view: View?
) {
    onClick(coordinateListener.getTapState())
}
