package app.ad

import ad.display.ClickableRatio
import ad.display.CloseButtonConfig
import ad.display.CloseButtonType
import ad.display.CloseButtonType2
import ad.display.SkipButtonBase
import ad.display.SkipButtonConfig
import ad.display.SkipPosition
import ad.display.SkipSize

/**
 * Each missing config field falls back to a default; a missing color is passed on as width -1.
 */
fun createCloseIconLayout(closeConfig: CloseButtonConfig?) =
    CloseIconLayout(
        mode = (closeConfig?.type ?: CloseButtonType2.SIMPLE_CROSS).icon,
        alignment = (closeConfig?.position ?: SkipPosition.TOP_RIGHT).alignment,
        size = (closeConfig?.size ?: SkipSize.MEDIUM).dimensions,
        width = closeConfig?.color ?: -1,
        clickSizRatio = (closeConfig?.clickableRatio ?: ClickableRatio.PERCENT_100).ratio
    )

/**
 * The info icon defaults to top-left, while the close and progress icons default to top-right.
 */
fun createInfoIconLayout(infoConfig: SkipButtonBase?) =
    InfoIconLayout(
        size = (infoConfig?.size ?: SkipSize.MEDIUM).dimensions,
        width = infoConfig?.color ?: -1,
        alignment = (infoConfig?.position ?: SkipPosition.TOP_LEFT).alignment
    )

/**
 * The progress icon defaults to the PERCENT_75_100 clickable ratio rather than PERCENT_100.
 */
fun createProgressIconLayout(skipConfig: SkipButtonConfig?) =
    ProgressIconLayout(
        mode = (skipConfig?.type ?: CloseButtonType.PROGRESSBAR_WITH_CLOSE).icon,
        alignment = (skipConfig?.position ?: SkipPosition.TOP_RIGHT).alignment,
        size = (skipConfig?.size ?: SkipSize.MEDIUM).dimensions,
        width = skipConfig?.color ?: -1,
        clickSizeRatio = (skipConfig?.clickableRatio ?: ClickableRatio.PERCENT_75_100).ratio
    )
