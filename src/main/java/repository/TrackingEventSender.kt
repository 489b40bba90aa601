package repository

import ad.display.AdEvent
import common.result.Result

/**
 * Sends a batch of ad events to the tracking endpoint.
 */
interface TrackingEventSender {
    suspend fun sendEvents(events: List<AdEvent>): Result<Unit>
}
