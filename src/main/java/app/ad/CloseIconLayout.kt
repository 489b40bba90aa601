/*
 * An IconLayout preset for the close button: by default an invisible-mode icon in the top-end
 * corner, white tint, default size and margins, the close drawable as its only icon, and a click
 * ratio of 1.
 */
package app.ad

import android.graphics.Color
import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

class CloseIconLayout(
    mode: IconMode = IconMode.INVISIBLE_ICON,
    size: IconSize = IconDefaults.defaultSize(),
    textSize: Int = 16,
    tintColor: Int = Color.WHITE,
    progressColor: Int = -8092540,
    alignment: Alignment = Alignment.TOP_END,
    margins: IconMargins = IconDefaults.defaultMargins(),
    iconRes: Int = Icons.adn__ic_close,
    clickSizeRatio: ClickRatio = ClickRatio(1f)
) : IconLayout(
    mode, size, textSize, tintColor, progressColor, alignment, margins, IconList(iconRes), clickSizeRatio
)
