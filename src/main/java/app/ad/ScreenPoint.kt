package app.ad

/**
 * A position on screen in pixels: where a tap landed, or where a view sits.
 */
data class ScreenPoint(val x: Float, val y: Float)
