package ad.display

import ads.ui.dpToPx
import app.ad.Dimensions

/**
 * Pixel sizes are computed once, when the enum class is initialized.
 */
enum class SkipSize(val value: String, val dimensions: Dimensions) {
    SMALL("0", Dimensions(20.dpToPx(), 20.dpToPx())),
    MEDIUM("1", Dimensions(24.dpToPx(), 24.dpToPx()))
}
