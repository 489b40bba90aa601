package app.ad

/**
 * size is private, so it is only passed in; the other fields are readable.
 */
open class IconLayout(
    val mode: IconMode,
    private val size: IconSize,
    val padding: Int,
    val width: Int,
    val color: Int,
    val alignment: Alignment,
    val margins: IconMargins,
    val icons: IconList,
    val clickSizeRatio: ClickRatio
)
