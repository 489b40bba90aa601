package uh

import app.tracking.VastTrackerFactory

object EventTrackerFactory {
    /**
     * Composite pixels go out through the SDK's pixel sender, the one that sends the VAST pixels.
     */
    fun create(): EventTracker {
        val pixels = VastTrackerFactory.create()
        return EventTracker { urls -> pixels.track(urls); true }
    }
}
