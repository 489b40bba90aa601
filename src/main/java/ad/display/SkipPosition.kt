/*
 * Skip button corners, each pairing a string code with a layout alignment; for example, code 1
 * maps to TOP_END.
 */
package ad.display

import app.ad.Alignment

enum class SkipPosition(val value: String, val alignment: Alignment) {
    TOP_LEFT("0", Alignment.TOP_START),
    TOP_RIGHT("1", Alignment.TOP_END),
    BOTTOM_LEFT("2", Alignment.BOTTOM_START),
    BOTTOM_RIGHT("3", Alignment.BOTTOM_END)
}
