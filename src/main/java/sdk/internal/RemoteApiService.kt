package sdk.internal

import app.ads.TrackingEventBody
import common.result.Result

/**
 * Service interface for remote tracking and API communication.
 */
internal interface RemoteApiService {
    /**
     * Sends tracking events to the remote server.
     *
     * @param events The list of tracking events to send
     * @return A [Result] indicating success or containing the error
     */
    suspend fun sendTrackingEvents(events: List<TrackingEventBody>?): Result<Unit>
}
