/*
 * Skip button sizes as square icon dimensions, converted from dp to pixels once when the enum
 * initializes.
 */
package ad.display

import ads.ui.dpToPx
import app.ad.IconSize

enum class SkipSize(val value: String, val dimensions: IconSize) {
    SMALL("0", IconSize(20.dpToPx(), 20.dpToPx())),
    MEDIUM("1", IconSize(24.dpToPx(), 24.dpToPx()))
}
