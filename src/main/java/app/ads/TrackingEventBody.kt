/*
 * Holds the payload of one ad tracking event for kotlinx serialization. The constructor takes
 * fixed app, SDK and device context, and the mutable nullable fields start as null. applyEvent
 * fills those fields from a single AdEvent before the body is encoded. Each event kind writes only
 * its own subset, so the other fields keep their previous values.
 */
package app.ads

import ad.display.AdEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.voodoo.adn.sdk.internal.data.model.TrackingEventBody")
data class TrackingEventBody(
    val id: String,
    val created_at: String,
    val name: String,
    val schema_id: String,
    val bundle_id: String,
    val app_version: String,
    val sdk_version: String,
    val mediation: String,
    val os_version: String?,
    val device_model: String?,
    val device_manufacturer: String?,
    val connectivity: String?,
    val locale: String?,
    val platform: String = "android"
) {
    /**
     * applyEvent writes format and the three fields after it for every event kind.
     */
    var format: String? = null

    @SerialName("bid_id")
    var bidId: String? = null

    @SerialName("bid_token")
    var misaDex: String? = null

    @SerialName("bpeextra")
    var bpeExtra: String? = null

    @SerialName("error_type")
    var errorType: String? = null

    @SerialName("error_desc")
    var errorDesc: String? = null

    @SerialName("loading_time")
    var loadingTime: Long? = null

    @SerialName("time_since_show")
    var timeSinceShow: Long? = null

    @SerialName("asset_render_state")
    var assetRenderState: String? = null

    @SerialName("is_skipped")
    var isSkipped: Int? = null

    @SerialName("asset_type")
    var assetType: String? = null

    @SerialName("click_x")
    var clickX: Int? = null

    @SerialName("click_y")
    var clickY: Int? = null

    @SerialName("layout_w")
    var layoutWidth: Int? = null

    @SerialName("layout_h")
    var layoutHeight: Int? = null

    @SerialName("close_x")
    var closeX: Int? = null

    @SerialName("close_y")
    var closeY: Int? = null

    @SerialName("close_size")
    var closeSize: Int? = null


    /**
     * The call only assigns fields and never resets them, so on a reused body any field this
     * event's kind does not touch keeps the value an earlier call gave it.
     */
    fun applyEvent(event: AdEvent) {
        format = event.placement.value
        bidId = event.bidId
        misaDex = event.misaDex
        bpeExtra = event.bidSource
        // Any kind not listed here falls to the empty else branch and gets only the four common
        // fields.
        when (event) {
            is AdEvent.AdLoaded -> {
                loadingTime = event.loadingTime
            }
            is AdEvent.AdLoadError -> {
                // The errorType string tells a load failure from a show failure: a load error also
                // records loadingTime, and a show error records timeSinceShow.
                errorType = "load_error"
                errorDesc = event.error
                loadingTime = event.loadingTime
            }
            is AdEvent.AdShowError -> {
                errorType = "show_asset_error"
                errorDesc = event.error
                timeSinceShow = event.timeSinceShown
            }
            is AdEvent.AdTransition -> {
                timeSinceShow = event.timeSinceShown
                // This inverts the flag, so an automatic transition gives 0 and a manual one gives
                // 1.
                isSkipped = if (event.autoTransition) 0 else 1
                assetRenderState = event.assetRenderState.key
            }
            is AdEvent.AdClick -> {
                assetType = event.assetType.value
                timeSinceShow = event.timeSinceShown
                // If clickCoordinate is null, the safe calls set all seven coordinate fields to
                // null.
                val coordinate = event.clickCoordinate
                clickX = coordinate?.x
                clickY = coordinate?.y
                layoutWidth = coordinate?.layoutWidth
                layoutHeight = coordinate?.layoutHeight
                closeX = coordinate?.closeX
                closeY = coordinate?.closeY
                closeSize = coordinate?.closeSize
            }
            is AdEvent.AdClose -> {
                timeSinceShow = event.timeSinceShown
            }
            else -> {}
        }
    }
}
