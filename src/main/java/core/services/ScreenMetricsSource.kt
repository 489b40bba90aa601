/*
 * A suspendable source of screen metrics, invoked like a function.
 */
package core.services

interface ScreenMetricsSource {
    suspend operator fun invoke(): ScreenMetrics
}
