package app.ad

/**
 * A control's size in pixels.
 */
data class IconSize(val width: Int, val height: Int)

/**
 * The size that the layout configuration gives a control; the same thing as [IconSize].
 */
typealias Dimensions = IconSize
