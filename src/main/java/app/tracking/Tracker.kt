package app.tracking

import core.services.getHttpClient
import model.Creative

/**
 * The pixels of a companion (end card): its creativeView as the impression, its click trackers,
 * and its complete events.
 */
internal class Tracker(private val companion: Creative.Companion, private val pixels: VastTracker) {

    fun trackImpression() = send(events("creativeView"))

    fun trackClick() = send(companion.clickTrackingUrls)

    fun trackCompletion() = send(events("complete"))

    private fun events(name: String) = companion.trackingEvents.filter { it.event == name }.map { it.url }

    private fun send(urls: List<String>) = pixels.track(urls, creativeId = companion.id)

    companion object {
        fun create(companion: Creative.Companion): Tracker = Tracker(companion, VastTrackerImpl(getHttpClient()))
    }
}
