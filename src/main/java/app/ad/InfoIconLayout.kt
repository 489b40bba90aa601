package app.ad

import android.graphics.Color
import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

/**
 * Extends IconLayoutBase, so it has no mode, text size, progress color or click ratio.
 */
class InfoIconLayout(
    size: IconSize = IconDefaults.infoSize(),
    tintColor: Int = Color.WHITE,
    alignment: Alignment = Alignment.TOP_START,
    margins: IconMargins = IconDefaults.defaultMargins(),
    iconRes: Int = Icons.adn__ic_info
) : IconLayoutBase(
    size, tintColor, alignment, margins, IconList(iconRes)
)
