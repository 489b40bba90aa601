package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import ads.ui.AdChildView
import ads.ui.millisToSeconds
import ads.ui.setBias
import adn.util.LifecycleCountdown
import app.ad.ClickRatio
import app.ad.IconLayout
import app.ad.IconMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds

class CountdownButtonImpl(context: Context, attrs: AttributeSet?):
    ConstraintLayout(context, attrs), AdChildView {

    /**
     * Init blocks and property initializers run in textual order, so the layout is inflated before
     * the findViewById fields below are set.
     */
    init {
        View.inflate(context, LayoutIds.adn__view_countdown_button, this)
    }

    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var activityLifecycle: Lifecycle
    private lateinit var countdownRenderMode: IconMode
    /**
     * Null until setCountdown and again after destroy; startCountdown does nothing while it is
     * null.
     */
    private var countdownTimer: LifecycleCountdown? = null

    /**
     * Kept so that applyClickRatioOverride can later swap in the override ratio.
     */
    private var clickSizeInfo: ClickRatio? = null

    private val progressBar: ProgressBar = findViewById(ViewIds.adn__countdownButtonProgress)
    private val iconView: ImageView = findViewById(ViewIds.adn__countdownButtonIcon)
    private val textView: TextView = findViewById(ViewIds.adn__countdownButtonText)
    private val clickZone: View = findViewById(ViewIds.adn__countdownClickZone)

    private fun setClickSizeRatio(ratio: Float) {
        // Ratios above 0.4 are lowered by 0.1 before being used as the click zone's bias: 0.5
        // becomes 0.4, while 0.4 or less passes unchanged.
        val value = if (ratio > 0.4f) ratio - 0.1f else ratio

        setBias(clickZone, value)
    }

    private fun renderTick(time: Long) {
        when (countdownRenderMode) {
            // Progress is measured against max = duration from setCountdown, so 3000 remaining of
            // 5000 shows a bar that is 60% full.
            IconMode.PROGRESS_ICON ->
                progressBar.setProgress(time.toInt())
            // Shows the remaining time converted by millisToSeconds; at zero the text is hidden
            // and the icon revealed.
            IconMode.TEXT_ICON ->
                if (time > 0) {
                    textView.text = time.millisToSeconds().toString()
                } else {
                    textView.visibility = View.GONE
                    iconView.visibility = View.VISIBLE
                }
            // The icon starts GONE in this mode (set in setCountdown) and appears only on the zero
            // tick.
            IconMode.INVISIBLE_ICON ->
                if (time == 0L)
                    iconView.visibility = VISIBLE
            else -> {
            }
        }

        // Recomputed on every tick, so only a zero tick makes the zone clickable.
        clickZone.isClickable = time == 0L
    }

    override fun setRenderData(render: IconLayout) {
        // runCatching swallows any failure from resources or render data, which can leave the view
        // partly styled and clickSizeInfo unset.
        runCatching {
            iconView.setImageResource(render.icons.activeIcon())
            iconView.imageTintList = ColorStateList.valueOf(render.tintColor)
            textView.setTextColor(render.tintColor)
            textView.textSize = render.textSize.toFloat()
            progressBar.progressTintList = ColorStateList.valueOf(render.progressColor)

            clickSizeInfo = render.clickSizeRatio
            setClickSizeRatio(render.clickSizeRatio.ratio())
        }
    }

    override fun finishCountdown() {
        // Reset countdown state
        countdownTimer?.destroy()
        // Rendering zero gives the same end state as a natural finish, with the icon shown and the
        // zone clickable; it relies on setCountdown having set countdownRenderMode.
        renderTick(0)
    }

    /**
     * bindLifecycle must be called first, or reading activityLifecycle throws. The timer is
     * created here but only started in startCountdown().
     */
    override fun setCountdown(duration: Long, renderMode: IconMode) {
        // Set state
        countdownRenderMode = renderMode

        // Start countdown timer
        countdownTimer = LifecycleCountdown(
            duration, renderMode.tickIntervalMs, activityLifecycle
        ).also { timer ->
            timer.remainingTime
                .onEach { renderTick(it) }
                .launchIn(scope)
        }

        // Sets the starting visibility for each mode; renderTick changes it as ticks arrive.
        when (renderMode) {
            IconMode.PROGRESS_ICON -> {
                progressBar.max = duration.toInt()
                progressBar.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
            }
            IconMode.TEXT_ICON ->
                textView.visibility = View.VISIBLE
            IconMode.INVISIBLE_ICON ->
                iconView.visibility = View.GONE
            else -> {
            }
        }

        // Prevent early click
        clickZone.isClickable = false
    }

    override fun applyClickRatioOverride() {
        // Does nothing unless setRenderData stored a ratio and ratioOverride returns a value; the
        // override goes through the same above-0.4 adjustment.
        clickSizeInfo?.ratioOverride()?.toFloat()?.let { setClickSizeRatio(it) }
    }

    override fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    override fun bindLifecycle(lifecycle: Lifecycle) {
        activityLifecycle = lifecycle
    }

    override fun setTag(key: String) {
        // The key goes on the click zone, not on this layout.
        clickZone.tag = key
    }

    fun setDebuggable(debuggable: Boolean) {
        if (debuggable) {
            // Passing false leaves any colour set earlier in place.
            clickZone.setBackgroundColor(Color.RED)
        }
    }

    fun setOnClick(onClick: () -> Unit) {
        clickZone.setOnClickListener { onClick() }
    }

    override fun startCountdown() {
        countdownTimer?.start()
    }

    override val viewId: Int get() = id

    override fun destroy() {
        // Cancelling the scope first stops flow collection, so renderTick can no longer run once
        // the timer is destroyed.
        scope.cancel()
        countdownTimer?.destroy()
        countdownTimer = null
    }
}
