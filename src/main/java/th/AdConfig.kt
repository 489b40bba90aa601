package th

import ad.display.DelayOption
import android.graphics.Color
import app.ad.AdPresentation
import app.ad.IconLayout
import app.ad.IconLayoutBase
import app.ad.createCloseIconLayout
import app.ad.createInfoIconLayout
import app.ad.createProgressIconLayout

/**
 * How the composite screen looks: background, the skip button of the first creative, the close
 * button of the next one and the privacy button, with the skip and close delays in seconds.
 */
internal class AdConfig(
    val layoutConfig: LayoutConfig,
    val skipDelay: Int,
    val closeDelay: Int,
) {
    class LayoutConfig(
        val backgroundColor: Int,
        val skip: IconLayout,
        val close: IconLayout,
        val privacy: IconLayoutBase,
    )

    companion object {
        private val defaultDelay = DelayOption.DELAY_5

        fun create(data: AdPresentation): AdConfig {
            val layout = data.layoutConfig
            return AdConfig(
                layoutConfig = LayoutConfig(
                    backgroundColor = layout.backgroundColor ?: Color.BLACK,
                    skip = createProgressIconLayout(layout.skipButton),
                    close = createCloseIconLayout(layout.closeButton),
                    privacy = createInfoIconLayout(layout.informationButton),
                ),
                skipDelay = (layout.skipButton?.delay ?: defaultDelay).seconds,
                closeDelay = (layout.closeButton?.delay ?: defaultDelay).seconds,
            )
        }
    }
}
