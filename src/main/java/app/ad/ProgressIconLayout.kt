/*
 * An IconLayout preset for the skip countdown: progress mode by default, top-end corner, white
 * tint, the close drawable as its icon, and a click ratio built from 0.75 and 1 instead of the
 * close button's single 1.
 */
package app.ad

import android.graphics.Color
import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

class ProgressIconLayout(
    mode: IconMode = IconMode.PROGRESS_ICON,
    size: IconSize = IconDefaults.defaultSize(),
    textSize: Int = 16,
    tintColor: Int = Color.WHITE,
    progressColor: Int = -8092540,
    alignment: Alignment = Alignment.TOP_END,
    margins: IconMargins = IconDefaults.defaultMargins(),
    iconRes: Int = Icons.adn__ic_close,
    clickSizeRatio: ClickRatio = ClickRatio(0.75f, 1f)
) : IconLayout(
    mode, size, textSize, tintColor, progressColor, alignment, margins, IconList(iconRes), clickSizeRatio
)
