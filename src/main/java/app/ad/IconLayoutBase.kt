package app.ad

/**
 * A smaller base than IconLayout, without mode, padding, color or click ratio.
 */
open class IconLayoutBase(
    private val size: IconSize,
    val width: Int,
    val alignment: Alignment,
    val margins: IconMargins,
    val icons: IconList
)
