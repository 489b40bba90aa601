/*
 * Holds four rectangles built from one layout box, each kept twice: the raw pixel input and a copy
 * whose edges pass through adn.util.pxToDpValue with the context's density. Callers read the
 * public Rect objects, which every set call changes in place.
 */
package ad.mraid.metrics

import adn.util.getDensity
import adn.util.pxToDpValue
import android.content.Context
import android.graphics.Rect

class LayoutRects(context: Context) {

    private val density = context.getDensity()

    private val rawSize = Rect();
    val size = Rect()

    private val rawBounds = Rect();
    val bounds = Rect()

    private val rawPosition = Rect();
    val position = Rect()

    private val rawExtra = Rect();
    val extra = Rect()

    private fun Int.pxToDpValue(density: Float) = adn.util.pxToDpValue(this, density)

    private fun scaleRect(raw: Rect, scaled: Rect) {
        scaled.set(
            raw.left.pxToDpValue(density),
            raw.top.pxToDpValue(density),
            raw.right.pxToDpValue(density),
            raw.bottom.pxToDpValue(density)
        )
    }

    fun setPosition(x: Int, y: Int, w: Int, h: Int) {
        rawPosition.set(x, y, x + w, y + h)
        scaleRect(rawPosition, position)
    }

    fun setExtra(x: Int, y: Int, w: Int, h: Int) {
        rawExtra.set(x, y, x + w, y + h)
        scaleRect(rawExtra, extra)
    }

    fun setBounds(x: Int, y: Int, w: Int, h: Int) {
        rawBounds.set(x, y, x + w, y + h)
        scaleRect(rawBounds, bounds)
    }

    fun setSize(w: Int, h: Int) {
        rawSize.set(0, 0, w, h)
        scaleRect(rawSize, size)
    }

    /**
     * Width and height come from the edges and are added back to left and top. So update(10, 20,
     * 110, 70) gives raw position, extra and bounds of (10, 20, 110, 70), and size (0, 0, 100,
     * 50).
     */
    fun update(left: Int, top: Int, right: Int, bottom: Int) {
        val rect = Rect(left, top, right, bottom)
        setPosition(left, top, rect.width(), rect.height())
        setExtra(left, top, rect.width(), rect.height())
        setBounds(left, top, rect.width(), rect.height())
        setSize(rect.width(), rect.height())
    }
}
