/*
 * Turns optional button configs from the ad display layer into icon and text layout objects, with
 * one factory function each for the close, info, skip-progress, mute and call-to-action buttons.
 * Each function reads the config's type, position, size, colour and clickable ratio through their
 * mapped properties (icon, alignment, dimensions, ratio). When the config or one of its fields is
 * null, a fixed default is used instead, so a null config yields a fully default layout. Margins
 * always come from IconDefaults.
 */
package app.ad

import android.graphics.Color
import ad.display.ClickableRatio
import ad.display.CloseButtonConfig
import ad.display.CloseButtonType
import ad.display.SkipButtonBase
import ad.display.SkipButtonConfig
import ad.display.SkipPosition
import ad.display.SkipSize
import ad.display.LearnMoreButtonConfig
import defaults.IconDefaults
import io.voodoo.adn.sdk.R.drawable as Icons

/**
 * Each missing config field falls back to a default; a missing color gives a white tint.
 */
fun createCloseIconLayout(closeConfig: CloseButtonConfig?) =
    CloseIconLayout(
        mode = (closeConfig?.type ?: CloseButtonType.SIMPLE_CROSS).icon,
        alignment = (closeConfig?.position ?: SkipPosition.TOP_RIGHT).alignment,
        size = (closeConfig?.size ?: SkipSize.MEDIUM).dimensions,
        tintColor = closeConfig?.color ?: Color.WHITE,
        clickSizeRatio = (closeConfig?.clickableRatio ?: ClickableRatio.PERCENT_100).ratio
    )

/**
 * The info icon defaults to the top-left corner and medium size; it has no mode or click ratio, so
 * only size, colour and position are read from the config.
 */
fun createInfoIconLayout(infoConfig: SkipButtonBase?) =
    InfoIconLayout(
        size = (infoConfig?.size ?: SkipSize.MEDIUM).dimensions,
        tintColor = infoConfig?.color ?: Color.WHITE,
        alignment = (infoConfig?.position ?: SkipPosition.TOP_LEFT).alignment
    )

/**
 * The skip button differs from the close button only in its defaults: a progress-bar-with-close
 * type and a 75–100 percent clickable ratio. A config that sets only its position, say TOP_LEFT,
 * still gets medium size, a white tint and that ratio.
 */
fun createProgressIconLayout(skipConfig: SkipButtonConfig?) =
    ProgressIconLayout(
        mode = (skipConfig?.type ?: CloseButtonType.PROGRESSBAR_WITH_CLOSE).icon,
        alignment = (skipConfig?.position ?: SkipPosition.TOP_RIGHT).alignment,
        size = (skipConfig?.size ?: SkipSize.MEDIUM).dimensions,
        tintColor = skipConfig?.color ?: Color.WHITE,
        clickSizeRatio = (skipConfig?.clickableRatio ?: ClickableRatio.PERCENT_75_100).ratio
    )

/**
 * The mute button: bottom-left by default, with the sound-on icon and the muted one.
 */
fun createMuteIconLayout(muteConfig: SkipButtonBase?) =
    IconLayoutBase(
        size = (muteConfig?.size ?: SkipSize.MEDIUM).dimensions,
        tintColor = muteConfig?.color ?: Color.WHITE,
        alignment = (muteConfig?.position ?: SkipPosition.BOTTOM_LEFT).alignment,
        margins = IconDefaults.defaultMargins(),
        icons = IconList(Icons.adn__ic_unmute, Icons.adn__ic_mute)
    )

/**
 * The call-to-action button: bottom-right by default, white text on its configured colour.
 */
fun createTextLayout(learnMoreConfig: LearnMoreButtonConfig?) =
    TextLayout(
        size = (learnMoreConfig?.size ?: SkipSize.MEDIUM).dimensions,
        textSize = 14,
        textColor = learnMoreConfig?.textColor ?: Color.WHITE,
        backgroundColor = learnMoreConfig?.color ?: 0xFF1E88E5.toInt(),
        alignment = (learnMoreConfig?.position ?: SkipPosition.BOTTOM_RIGHT).alignment,
        margins = IconDefaults.defaultMargins()
    )
