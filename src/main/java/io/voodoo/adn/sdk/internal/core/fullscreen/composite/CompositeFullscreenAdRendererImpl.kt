/*
 * Fullscreen view that shows one creative view at a time in a content frame, with a countdown
 * skip/close button and a privacy button laid over it. `bind` must run before `showAd`, because
 * the button configuration reads the `AdConfig` stored there. Each `showAd` swaps in the new
 * creative, sets up the countdown button for that position and restarts its countdown. Button taps
 * are passed to the bound `AdInteractor`, which decides whether to advance or dismiss.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import fi.AdInteractor
import fi.AdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import ads.ui.alignChild
import ads.ui.alignItem
import ads.ui.removeViewSafely
import ads.ui.secondsToMillis
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds
import th.AdConfig
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl

internal class CompositeFullscreenAdRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), AdRenderer {

    /**
     * Null until `bind`, so button taps before then are ignored.
     */
    private var adInteractor: AdInteractor? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private var adConfig: AdConfig? = null

    // The layout has to be inflated before the child views below are looked up
    init {
        inflate(context, LayoutIds.adn__view_composite_ad_renderer, this)
        tag = "AdCreativeClickThrough"
    }

    /**
     * A tap asks the interactor to close, which shows the next creative or dismisses the ad.
     */
    private val closeButton =
        findViewById<CountdownButtonImpl>(ViewIds.adn__compositeAdCloseButton).apply {
            setOnClick {
                notifyClose()
            }
        }

    private val contentLayout = findViewById<FrameLayout>(ViewIds.adn__compositeAdContentLayout)

    private val privacyButton =
        findViewById<GenericIconButtonImpl>(ViewIds.adn__compositeAdPrivacyButton).apply {
            setOnClick {
                adInteractor?.openPrivacyPolicy()
            }
        }

    private var index = 0

    /**
     * The countdown restarts for every creative. For index 2 and above, it reuses the delay and
     * layout that were last configured, because `configureCloseButton` returns early for those
     * indexes.
     */
    override fun showAd(adView: View, index: Int) {
        visibility = VISIBLE
        this.index = index
        setCreativeView(adView)
        configureCloseButton(index)

        closeButton.startCountdown()
    }

    override fun bind(adConfig: AdConfig, adInteractor: AdInteractor) {
        this.adInteractor = adInteractor
        this.adConfig = adConfig
        setBackgroundColor(adConfig.layoutConfig.backgroundColor)
        configurePrivacyButton(adConfig)
    }

    /**
     * Removes the creative views and hides this view; the bound interactor and config are kept.
     */
    override fun destroy() {
        scope.cancel()
        visibility = GONE
        clearContent()
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        closeButton.bindLifecycle(lifecycle)
    }

    /**
     * Leaves the view visible and only applies the close button's click-ratio override.
     */
    override fun hide() {
        closeButton.applyClickRatioOverride()
    }

    /**
     * The view gets a fresh id and is detached from any earlier parent before it replaces the
     * current content and fills the frame.
     */
    private fun setCreativeView(view: View) {
        view.id = ViewCompat.generateViewId()
        view.removeViewSafely()
        contentLayout.removeAllViews()
        contentLayout.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private fun clearContent() {
        contentLayout.removeAllViews()
    }

    private fun notifyClose() {
        adInteractor?.close()
    }

    private fun configureCloseButton(index: Int) {
        // Only the first two creatives get their own button setup: index 0 uses the skip layout,
        // `skipDelay` and tag "AdSkip", and index 1 uses the close layout, `closeDelay` and tag
        // "AdClose".
        if (index > 1) return

        val adConfig = adConfig ?: return

        val (layoutConfig, delayInSeconds, closeId) = if (index == 0) {
            Triple(
                adConfig.layoutConfig.skip,
                adConfig.skipDelay,
                "AdSkip"
            )
        } else {
            Triple(
                adConfig.layoutConfig.close,
                adConfig.closeDelay,
                "AdClose"
            )
        }

        // The delay is given in seconds and converted to milliseconds for the countdown.
        closeButton.setCountdown(delayInSeconds.secondsToMillis(), layoutConfig.mode)
        closeButton.setVisible(true)
        closeButton.tag = closeId
        alignChild(closeButton, layoutConfig)
        closeButton.setRenderData(layoutConfig)
    }

    private fun configurePrivacyButton(adConfig: AdConfig) {
        // The privacy button is shown on every `bind`, positioned and styled from the privacy
        // layout config.
        val layout = adConfig.layoutConfig.privacy
        privacyButton.setVisible(true)
        alignItem(privacyButton, layout)
        privacyButton.setRenderData(layout)
    }
}
