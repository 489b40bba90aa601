/*
 * Shows a VAST video ad full screen and passes its controller events back to the code that asked
 * for it. A suspending call in the companion object stores the ad and config in static fields,
 * starts collecting a shared event flow, then starts this activity. onCreate reads those static
 * fields, builds linear and optional companion controllers plus a fullscreen controller, and
 * forwards that controller's events into the shared flow. On Dismiss, or if the caller's coroutine
 * is cancelled, the static data is cleared and the activity is finished.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import adn.util.consumeBackPress
import adn.util.hideSystemBars
import adn.util.setOrientationSafely
import linear.LinearController
import model.VastAdConfig
import model.VastAd
import companion.CompanionControllerImpl
import core.services.createUrlOpener
import fullscreen.FullscreenAdController
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.ControllerEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds
import java.lang.ref.WeakReference

internal class VastActivity : AppCompatActivity() {
    /**
     * Runs on the main thread. It is cancelled in onDestroy, which stops the event forwarding and
     * the linear playback started in onCreate.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private var adController: FullscreenAdController? = null

    companion object {
        /**
         * A weak reference, so the finally block in showAd can finish the running instance without
         * keeping a destroyed activity in memory.
         */
        private var activityRef: WeakReference<Activity?> = WeakReference(null)

        private var adConfig: VastAdConfig? = null
        private var vastAdData: VastAd? = null
        private var orientation: Int? = null
        /**
         * Has no replay, so events are only delivered while showAd is collecting. Each emit in
         * onCreate suspends until that collector has taken the event.
         */
        private val events = MutableSharedFlow<ControllerEvent>()

        private fun storeActivity(activity: Activity?) {
            activityRef = WeakReference(activity)
        }

        private val currentActivity: Activity?
            get() = activityRef.get()

        private fun isFinishEvent(event: ControllerEvent): Boolean {
            return when (event) {
                ControllerEvent.Dismiss -> true
                else -> false
            }
        }

        /**
         * Suspends until a Dismiss event arrives or the caller is cancelled, because withContext
         * waits for both of the coroutines it launches.
         */
        @MainThread
        suspend fun showAd(activity: Activity, vastAd: VastAd, config: VastAdConfig, orientation: Int?, onEvent: (event: ControllerEvent) -> Unit) {
            vastAdData = vastAd
            adConfig = config
            // For example, if null is passed, the caller activity's current requestedOrientation
            // is reused.
            this.orientation = orientation ?: activity.requestedOrientation

            withContext(Dispatchers.Main) {
                launch {
                    try {
                        // Passes every event, the Dismiss included, to onEvent. firstOrNull then
                        // stops collecting at the first Dismiss.
                        events.onEach(onEvent).firstOrNull { isFinishEvent(it) }
                    } finally {
                        // Runs on Dismiss and also on cancellation, so a later onCreate finds no
                        // data and finishes at once.
                        adConfig = null
                        vastAdData = null
                        currentActivity?.finish()
                        storeActivity(null)
                    }
                }
                // Launched after the collector, so the collector is already queued on the main
                // thread before the activity can emit anything.
                launch {
                    activity.startActivity(Intent(activity, VastActivity::class.java))
                }
            }
        }
    }

    private fun applyBackground(adConfig: VastAdConfig) {
        @ColorInt
        val backgroundColor = adConfig.style.backgroundColor
        findViewById<ConstraintLayout>(ViewIds.adn__vastLayout).setBackgroundColor(backgroundColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storeActivity(this)

        val urlOpener = createUrlOpener(this)

        val config = adConfig
        val vastAd = vastAdData
        // The fields are null when showAd has not run in this process or has already cleaned up.
        // Without this check the renderers would be built with no ad.
        if (config == null || vastAd == null) {
            Log.d("VastActivity", "Couldn't create ad controller: missing data in Intent")
            finish()
            return
        }

        hideSystemBars(this)
        consumeBackPress(this)
        setOrientationSafely(this, orientation)

        setContentView(LayoutIds.adn__activity_vast)

        val linearRendererView = findViewById<LinearRendererImpl>(ViewIds.adn__linearRenderer)
        linearRendererView.bindLifecycle(lifecycle)
        val linearAdController = LinearController(vastAd.linearAd, linearRendererView, urlOpener, config)

        // Companion
        val companionRendererView = findViewById<CompanionRendererImpl>(ViewIds.adn__companionRenderer)
        companionRendererView.bindLifecycle(lifecycle)
        // The companion controller is only created when the ad has a companion part. Otherwise
        // null is passed on.
        val companionAdController = vastAd.companionAd?.let {
            CompanionControllerImpl(it, companionRendererView, urlOpener, config)
        }

        val controller = VastFullscreenAdControllerImpl(
            vastAd,
            linearAdController,
            companionAdController,
            config
        )
        adController = controller

        // Forward controller events to the showAd caller and close on dismiss
        controller.events
            .onEach {
                // Emitted before finish() so that the showAd caller sees Dismiss before the
                // activity closes.
                events.emit(it)
                if (isFinishEvent(it)) {
                    finish()
                }
            }
            .launchIn(scope)

        applyBackground(config)

        // Playback starts only after event forwarding is launched on the same scope, so early
        // events are not lost.
        scope.launch {
            controller.showLinear()
        }
    }

    /**
     * Destroys the controller before cancelling the scope that collects its events.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Failures during teardown are ignored
        runCatching {
            adController?.destroy()
            scope.cancel()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Hiding the system bars again when focus returns, because they can reappear while the
        // window is unfocused.
        if (hasFocus) {
            hideSystemBars(this)
        }
    }
}
