package ad.display

import app.ad.ClickRatio

/**
 * How much of a button reacts to clicks; value is a string code.
 */
enum class ClickableRatio(val value: String, val ratio: ClickRatio) {
    PERCENT_100("0", ClickRatio(1f)),
    PERCENT_75_100("1", ClickRatio(0.75f, 1f))
}
