package app.ad

import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

/**
 * Extends IconLayoutBase, so it has no mode, padding, color or click ratio.
 */
class InfoIconLayout(
    size: IconSize = IconDefaults.infoSize(),
    width: Int = -1,
    alignment: Alignment = Alignment.TOP_START,
    margins: IconMargins = IconDefaults.defaultMargins(),
    iconRes: Int = Icons.adn__ic_info
) : IconLayoutBase(
    size, width, alignment, margins, IconList(iconRes)
)
