/*
 * Shared icon settings: display mode, size, text size, colours, corner, margins, drawables and
 * click-area ratio.
 */
package app.ad

open class IconLayout(
    val mode: IconMode,
    private val size: IconSize,
    val textSize: Int,
    val tintColor: Int,
    val progressColor: Int,
    val alignment: Alignment,
    val margins: IconMargins,
    val icons: IconList,
    val clickSizeRatio: ClickRatio
)
