package app.ad

/**
 * A position on screen in pixels: where a tap landed, or where a view sits.
 */
data class ClickThroughEvent(val x: Float, val y: Float)
