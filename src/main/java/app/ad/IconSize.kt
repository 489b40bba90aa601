package app.ad

/**
 * A control's size in pixels.
 */
data class IconSize(val width: Int, val height: Int)
