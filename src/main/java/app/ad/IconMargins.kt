package app.ad

/**
 * A control's margins in pixels, applied to the sides that its alignment constrains.
 */
data class IconMargins(val top: Int, val bottom: Int, val start: Int, val end: Int)
