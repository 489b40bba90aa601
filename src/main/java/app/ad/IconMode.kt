package app.ad

/**
 * A fixed duration per mode: 200 ms for progress, 1000 ms otherwise.
 */
enum class IconMode(
    val durationMs: Long
) {
    PROGRESS_ICON(200),
    TEXT_ICON(1000),
    INVISIBLE_ICON(1000)
}
