package app.ad

/**
 * A smaller base than IconLayout, without mode, text size, progress color or click ratio.
 */
open class IconLayoutBase(
    private val size: IconSize,
    val tintColor: Int,
    val alignment: Alignment,
    val margins: IconMargins,
    val icons: IconList
)
