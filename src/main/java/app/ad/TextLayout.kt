/*
 * Layout settings for a text button: size, text size, colours, corner and margins.
 */
package app.ad

open class TextLayout(
    private val size: IconSize,
    val textSize: Int,
    val textColor: Int,
    val backgroundColor: Int,
    val alignment: Alignment,
    val margins: IconMargins
)
