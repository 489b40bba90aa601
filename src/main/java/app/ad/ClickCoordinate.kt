/*
 * Records where a click landed, together with the ad layout's size and the close view's position
 * and width, all read from views when the record is made. Positions are kept as ScreenPoint values
 * and exposed as Int values truncated by toInt.
 */
package app.ad

import android.view.View

data class ClickCoordinate(
    private val coordinate: ScreenPoint,
    val layoutWidth: Int?,
    val layoutHeight: Int?,
    private val closeCoordinate: ScreenPoint?,
    val closeSize: Int?
) {
    val x: Int
        get() = coordinate.x.toInt()
    val y: Int
        get() = coordinate.y.toInt()

    val closeX: Int?
        get() = closeCoordinate?.x?.toInt()
    val closeY: Int?
        get() = closeCoordinate?.y?.toInt()

    companion object {
        // Returns null when no coordinate is given or when reading the views throws; a close view
        // at x 12.7, for example, gives closeX 12.
        fun create(coordinate: ScreenPoint?, layout: View, close: View): ClickCoordinate? {
            return try {
                return coordinate?.let {
                    ClickCoordinate(
                        coordinate = it,
                        layoutWidth = layout.width,
                        layoutHeight = layout.height,
                        closeCoordinate = ScreenPoint(close.x, close.y),
                        closeSize = close.width
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
