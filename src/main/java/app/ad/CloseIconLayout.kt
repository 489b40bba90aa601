package app.ad

import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

/**
 * Defaults to an invisible icon with a click ratio of 1; iconRes is wrapped in an IconList.
 */
class CloseIconLayout(
    mode: IconMode = IconMode.INVISIBLE_ICON,
    size: IconSize = IconDefaults.defaultSize(),
    padding: Int = 16,
    width: Int = -1,
    color: Int = -8092540,
    alignment: Alignment = Alignment.TOP_END,
    margins: IconMargins = IconDefaults.defaultMargins(),
    iconRes: Int = Icons.adn__ic_close,
    clickSizRatio: ClickRatio = ClickRatio(1f)
) : IconLayout(
    mode, size, padding, width, color, alignment, margins, IconList(iconRes), clickSizRatio
)
