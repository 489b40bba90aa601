/*
 * Counts down only while its lifecycle is started, publishing progress in remainingTime on the
 * main dispatcher. LifecycleStartStopObserver calls resume on ON_START and pause on ON_STOP. start
 * resets the time and allows ticking, and destroy cancels the scope and detaches the observer.
 */
package adn.util

import androidx.lifecycle.Lifecycle
import app.ad.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Counts [duration] down in steps of [interval] while the lifecycle is started.
 */
class LifecycleCountdown(
    private val duration: Long,
    private val interval: Long,
    lifecycle: Lifecycle,
) : Destroyable {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var countdownJob: Job? = null
    /**
     * This stays false until start is called, so an ON_START before then does not begin counting.
     */
    private var started = false

    private val mutableRemainingTime = MutableStateFlow(duration)
    val remainingTime: StateFlow<Long> = mutableRemainingTime

    private val lifecycleObserver = LifecycleStartStopObserver(
        lifecycle = lifecycle,
        onResume = ::resume,
        onPause = ::pause,
    )

    private fun pause() {
        countdownJob?.cancel()
    }

    private fun resume() {
        if (!started) return
        // This guard stops a second ON_START from launching a parallel loop.
        if (countdownJob?.isActive == true) return
        countdownJob = scope.launch {
            // Each run continues from the last published value, so time counted before a pause is
            // kept.
            var remaining = remainingTime.value
            while (remaining > 0) {
                delay(interval)
                remaining -= interval
                // The value is clamped at zero: 1000 with interval 300 publishes 700, 400, 100,
                // then 0.
                mutableRemainingTime.value = if (remaining > 0) remaining else 0
            }
        }
    }

    fun start() {
        started = true
        mutableRemainingTime.value = duration
        resume()
    }

    override fun destroy() {
        scope.cancel()
        lifecycleObserver.destroy()
        started = false
    }
}
