/*
 * Shows an ad controller in its own fullscreen activity and hands the controller over through
 * companion state rather than the Intent. showAd stores the controller and orientation, starts a
 * collector on a shared event flow, then starts the activity. onCreate takes the stored
 * controller, attaches the layout's renderer, re-emits every controller event into that flow and
 * starts the ad. A Dismiss event finishes the activity and ends the collector, whose cleanup
 * clears the stored controller.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import adn.util.consumeBackPress
import adn.util.hideSystemBars
import adn.util.setOrientationSafely
import fi.AdController
import io.voodoo.adn.sdk.R.layout as LayoutIds
import io.voodoo.adn.sdk.R.id as ViewIds
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The activity that presents a composite [AdController].
 *
 * - Rendering is left entirely to the [CompositeFullscreenAdRendererImpl] placed in the composite
 *   *activity* layout.
 * - This activity observes the `AdController`'s event flow, emits the events again on [events]
 *   and finishes when a [CompositeEvent.Dismiss] arrives.
 */
internal class CompositeAdActivity : AppCompatActivity() {
    private var ad: AdController? = null
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun finish() {
        super.finish()
        // Failures here are swallowed, so a throwing destroy never escapes finish.
        runCatching {
            ad?.destroy()
            scope.cancel()
        }
    }

    /**
     * A recreated activity collects the ad's events in its own scope, so this one stops.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storeActivity(this)
        // Only showAd sets this, and its cleanup clears it, so an activity started any other way
        // finishes at once.
        val ad = pendingAd
        if (ad == null) {
            Log.d("CompositeAdActivity", "Couldn't create ad : missing data in Intent")
            finish()
            return
        }
        hideSystemBars(this@CompositeAdActivity)
        consumeBackPress(this)
        setOrientationSafely(this@CompositeAdActivity, pendingOrientation)
        this.setContentView(LayoutIds.adn__activity_compositead)
        findViewById<View>(ViewIds.adn__compositeAdRender).also { adRenderer ->
            (adRenderer as CompositeFullscreenAdRendererImpl).bindLifecycle(this.lifecycle)
            ad.attachRenderer(adRenderer)
            this.ad = ad
            // The collector runs on the main thread until scope is cancelled, and Dismiss is
            // re-emitted before the activity finishes.
            ad.events.onEach { event ->
                events.emit(event)
                if(CompositeAdActivity.isDismissEvent(event)) {
                    finish()
                }
            }.launchIn(scope)
            scope.launch { ad.show() }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            hideSystemBars(this)
        }
    }

    companion object {
        /**
         * Without replay or buffer, emit suspends until subscribers take the event, and events
         * emitted while nobody collects are lost.
         */
        private val events = MutableSharedFlow<CompositeEvent>()

        /**
         * A weak reference keeps a destroyed activity from being retained by the companion.
         */
        private var activityRef: WeakReference<Activity?> = WeakReference(null)
        private val readActivity: Activity?
            get() = activityRef.get()

        private var pendingAd: AdController? = null
        private var pendingOrientation: Int? = null
        private fun storeActivity(activity: Activity?) {
            activityRef = WeakReference(activity)
        }

        private fun isDismissEvent(event: CompositeEvent): Boolean {
            return when(event) {
                CompositeEvent.Dismiss -> true
                else -> false
            }
        }

        suspend fun showAd(
            activity: Activity,
            ad: AdController,
            orientation: Int?,
            onEvent: (event: CompositeEvent) -> Unit
        ) {
            pendingAd = ad
            // A null orientation falls back to the host activity's requested orientation.
            pendingOrientation = orientation ?: activity.requestedOrientation
            // withContext waits for both children, so showAd returns only after the collector
            // ends.
            withContext(Dispatchers.Main) {
                launch {
                    try {
                        events.onEach {
                            onEvent(it)
                        }.firstOrNull {
                            isDismissEvent(it)
                        }
                    } finally {
                        pendingAd = null
                        readActivity?.finish()
                        storeActivity(null)
                    }
                }
                launch {
                    activity.startActivity(
                        Intent(activity, CompositeAdActivity::class.java)
                    )
                }
            }
        }
    }
}
