package ad.display

import app.ad.IconMode

/**
 * The close button's look; value is a string code, and each type maps to one IconMode.
 */
enum class CloseButtonType2(val value: String, val icon: IconMode) {
    PROGRESSBAR_WITH_CLOSE("0", IconMode.PROGRESS_ICON),
    COUNTDOWN_WITH_CLOSE("1", IconMode.TEXT_ICON),
    SIMPLE_CROSS("2", IconMode.INVISIBLE_ICON)
}
