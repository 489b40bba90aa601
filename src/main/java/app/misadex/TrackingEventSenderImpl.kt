/*
 * Converts ad events into tracking bodies and sends them all in one remote call. The policy,
 * device info, mediation source and app info are read once and shared by every event. Device
 * fields stay null when the policy forbids sending device info.
 */
package app.misadex

import ad.display.AdEvent
import app.ads.TrackingEventBody
import common.result.Result
import repository.TrackingEventSender
import sdk.internal.RemoteApiService
import service.LocalDataService

internal class TrackingEventSenderImpl(
    private val remoteApiService: RemoteApiService,
    private val localDataService: LocalDataService,
) : TrackingEventSender {

    override suspend fun sendEvents(events: List<AdEvent>): Result<Unit> {
        val canSendDeviceInfo = localDataService.getDeviceInfoPolicy().canSendDeviceInfo()

        val deviceInfo = if (canSendDeviceInfo) localDataService.getDeviceInfo() else null
        val mediationTypeSource = localDataService.getMediationTypeSource()
        val appInfo = localDataService.getAppInfoProvider()

        // Each body gets a fixed schema and SDK version, and applyEvent then adds the
        // event-specific fields.
        val trackingEvents = events.map { event ->
            TrackingEventBody(
                id = event.eventId,
                created_at = event.timestamp,
                name = event.type.getEventName(),
                schema_id = "v0.1",
                bundle_id = appInfo.packageName,
                app_version = appInfo.appVersion,
                sdk_version = "2.6.6",
                mediation = mediationTypeSource.mediationType.value,
                os_version = deviceInfo?.osVersion,
                device_model = deviceInfo?.model,
                device_manufacturer = deviceInfo?.manufacturer,
                connectivity = if (canSendDeviceInfo) event.getRequestId() else null,
                locale = deviceInfo?.getLocale(),
            ).also { it.applyEvent(event) }
        }
        // The remote service's Result is returned unchanged; an empty event list is still passed
        // on as an empty list.
        return remoteApiService.sendTrackingEvents(trackingEvents)
    }
}
