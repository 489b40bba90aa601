package app.tracking

import core.services.getHttpClient

/**
 * Makes the pixel sender with which VAST loading reports its failures to the Error URLs.
 */
internal object VastTrackerFactory {
    fun create(): VastTracker = VastTrackerImpl(getHttpClient())
}
