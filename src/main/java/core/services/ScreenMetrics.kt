package core.services

/**
 * The display's real size, in pixels and in density-independent pixels.
 */
data class ScreenMetrics(val widthPx: Int, val heightPx: Int, val widthDp: Int, val heightDp: Int)
