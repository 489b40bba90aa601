package model

import android.graphics.Color
import app.ad.AdPresentation
import app.ad.IconLayout
import app.ad.IconLayoutBase
import app.ad.TextLayout
import app.ad.createCloseIconLayout
import app.ad.createInfoIconLayout
import app.ad.createMuteIconLayout
import app.ad.createProgressIconLayout
import app.ad.createTextLayout

/**
 * How a VAST ad is shown: the look of its controls, their delays in seconds, which optional
 * controls show, and the privacy page. Built from the ad's layout configuration by [from].
 */
class VastAdConfig(
    val style: Style,
    val closeDelay: Int,
    val skipDelay: Int,
    val skipEnabled: Boolean,
    val muteEnabled: Boolean,
    val ctaEnabled: Boolean,
    val progressEnabled: Boolean,
    val forceSkip: Boolean,
    val privacyUrl: String,
    val muted: Boolean = false,
) {
    /**
     * The controls' layouts; [progressColor] tints the video progress bar.
     */
    class Style(
        val backgroundColor: Int,
        val closeButton: IconLayout,
        val ctaButton: TextLayout,
        val muteButton: IconLayoutBase,
        val privacyButton: IconLayoutBase,
        val progressColor: Int,
        val skipButton: IconLayout,
    )

    /**
     * True when the layout forces the user to skip: after the video completes without a click,
     * the end card waits for the skip button instead of coming at once. Without a skip button
     * there is nothing to wait for.
     */
    fun waitsForSkip() = forceSkip && skipEnabled

    companion object {
        private const val DEFAULT_DELAY_SECONDS = 5
        private const val DEFAULT_PROGRESS_COLOR = Color.WHITE

        /**
         * A control that the configuration leaves out shows with its default look; the mute
         * button shows only when the configuration has one.
         */
        internal fun from(presentation: AdPresentation): VastAdConfig {
            val config = presentation.layoutConfig
            return VastAdConfig(
                style = Style(
                    backgroundColor = config.backgroundColor ?: Color.BLACK,
                    closeButton = createCloseIconLayout(config.closeButton),
                    ctaButton = createTextLayout(config.learnMoreButton),
                    muteButton = createMuteIconLayout(config.muteButton),
                    privacyButton = createInfoIconLayout(config.informationButton),
                    progressColor = config.progressbar?.color ?: DEFAULT_PROGRESS_COLOR,
                    skipButton = createProgressIconLayout(config.skipButton),
                ),
                closeDelay = config.closeButton?.delay?.seconds ?: DEFAULT_DELAY_SECONDS,
                skipDelay = config.skipButton?.delay?.seconds ?: DEFAULT_DELAY_SECONDS,
                skipEnabled = config.skipButton?.enabled ?: true,
                muteEnabled = config.muteButton != null,
                ctaEnabled = config.learnMoreButton?.enabled ?: true,
                progressEnabled = config.progressbar?.enabled ?: true,
                forceSkip = config.forceSkip ?: false,
                privacyUrl = presentation.privacyUrl,
            )
        }
    }
}
