package defaults

import ads.ui.dpToPx
import app.ad.IconMargins
import app.ad.IconSize

/**
 * Sizes and margins of the ad controls when the layout configuration gives none.
 */
object IconDefaults {
    fun defaultSize() = IconSize(24.dpToPx(), 24.dpToPx())

    fun infoSize() = IconSize(20.dpToPx(), 20.dpToPx())

    fun defaultMargins() = IconMargins(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 16.dpToPx())
}
