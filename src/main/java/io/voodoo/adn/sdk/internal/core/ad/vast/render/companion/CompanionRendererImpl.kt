/*
 * Hosts a companion creative in a constraint layout, with close and privacy buttons over a content
 * frame. initialize stores the listener and styles both buttons. loadCreative builds a renderer
 * through the factory, puts its view into the frame and loads it. show starts the close countdown,
 * notifies the listener and shows the renderer. The renderer reports clicks and failures back
 * through the CompanionInteractor methods, which forward them to the listener and adjust the close
 * button.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import app.ad.IconLayout
import app.ad.TaskState
import companion.CompanionInteractor
import companion.Creative
import companion.CreativeListener
import model.VastAdConfig
import model.Creative.Companion as CreativeMarkup
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds
import ads.ui.AdChildView
import ads.ui.AdItemView
import ads.ui.alignChild
import ads.ui.alignItem
import ads.ui.removeViewSafely
import ads.ui.secondsToMillis

internal class CompanionRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr),
    Creative,
    CompanionInteractor {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Null before loadCreative runs and after destroy.
     */
    private var renderer: CompanionRenderer? = null
    private var listener: CreativeListener? = null
    private val privacyButton: AdItemView
    private val closeButton: AdChildView
    private val contentLayout: FrameLayout

    /**
     * Replaces whatever the frame held with this view, filling the frame, and leaves the view
     * INVISIBLE.
     */
    private fun addContent(view: View) {
        view.id = ViewCompat.generateViewId()
        // A view that still has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        view.removeViewSafely()
        contentLayout.run {
            this.removeAllViews()
            addView(
                view,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            view.visibility = View.INVISIBLE
        }
    }

    private fun clearContent() = contentLayout.removeAllViews()

    private fun bindCloseButton(options: VastAdConfig) {
        val properties: IconLayout = options.style.closeButton
        closeButton.setCountdown(options.closeDelay.secondsToMillis(), properties.mode)
        closeButton.setVisible(true)
        closeButton.setTag("AdClose")
        alignChild(closeButton, properties)
        closeButton.setRenderData(properties)
    }

    private fun bindPrivacyButton(options: VastAdConfig) {
        val properties = options.style.privacyButton
        privacyButton.setVisible(true)
        alignItem(privacyButton, properties)
        privacyButton.setRenderData(properties)
    }

    /**
     * Tells the listener first, then finishes the close button's countdown.
     */
    private fun onContentError(message: String) {
        listener?.onError(message)
        closeButton.finishCountdown()
    }

    private fun onContentClick() {
        listener?.onClickThrough()
        // After a click the close button takes its click ratio override.
        closeButton.applyClickRatioOverride()
    }

    /**
     * Returns Unit when no listener is set, so the expression body stays Unit-typed.
     */
    private fun onPrivacyEvent() = listener?.onPrivacyClick() ?: Unit

    override fun onDismiss() = listener?.onDismiss() ?: Unit

    //// Api --------------------------------------------------------------------------------------
    override val state: TaskState
        get() {
            return renderer?.state ?: TaskState.FAIL
        }

    /**
     * Must run before show or loadCreative. Until then the listener is null, so shown, click,
     * error and dismiss events are dropped.
     */
    override fun initialize(options: VastAdConfig, listener: CreativeListener) {
        this.listener = listener
        setBackgroundColor(options.style.backgroundColor)
        bindPrivacyButton(options)
        bindCloseButton(options)
    }

    /**
     * Hides the view and empties the frame before the renderer is destroyed.
     */
    override fun destroy() {
        scope.cancel()
        visibility = View.GONE
        clearContent()
        renderer?.destroy()
        // Cleared so state falls back to FAIL.
        renderer = null
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        closeButton.bindLifecycle(lifecycle)
    }

    /**
     * Applies the same close-button override that a content click applies.
     */
    override fun release() = closeButton.applyClickRatioOverride()

    override fun onFailure(message: String) = onContentError(message)

    override fun onClick() = onContentClick()

    /**
     * If loadCreative never set a renderer, only the host and its buttons become visible, while
     * the listener still gets onShown.
     */
    override fun show() {
        closeButton.startCountdown()
        listener?.onShown()
        renderer?.show()
        visibility = View.VISIBLE
    }

    override suspend fun loadCreative(markup: CreativeMarkup) {
        // Load failures are caught and ignored here.
        runCatching {
            // Passing this as the interactor routes the renderer's onClick and onFailure back to
            // onContentClick and onContentError.
            val curRenderer =
                CompanionRenderer.Factory.createRenderer(context, markup.resource, this@CompanionRendererImpl)
            // Stored before load() so state reports this renderer's state during loading and
            // after a failed load.
            renderer = curRenderer
            addContent(curRenderer.view)
            curRenderer.load()
        }
    }

    /**
     * Kotlin runs initializers in textual order, so scope, renderer and listener exist before this
     * block assigns the view fields. The layout must contain all three ids.
     */
    init {
        inflate(context, LayoutIds.adn__view_companion_renderer, this)
        closeButton = findViewById<CountdownButtonImpl>(ViewIds.adn__companionCloseButton).apply {
            // Close clicks go through onDismiss to the listener.
            setOnClick { onDismiss() }
        }
        contentLayout = findViewById(ViewIds.adn__companionContentLayout)
        privacyButton = findViewById<GenericIconButtonImpl>(ViewIds.adn__companionPrivacyButton).apply {
            // Privacy clicks reach the listener as onPrivacyClick.
            setOnClick { onPrivacyEvent() }
        }
    }
}
