package app.ad

/**
 * A fixed countdown tick interval per mode: 200 ms for progress, 1000 ms otherwise.
 */
enum class IconMode(
    val tickIntervalMs: Long
) {
    PROGRESS_ICON(200),
    TEXT_ICON(1000),
    INVISIBLE_ICON(1000)
}
