package model

import java.io.File

sealed class Creative {

    /**
     * The video: [durationMs] from Duration, the VideoClicks in [clickThrough] and
     * [clickTrackingUrls]. On a loaded ad [mediaFiles] holds only the chosen file and [localFile]
     * is its copy in the creative cache.
     */
    data class Linear(
        val id: String?,
        val durationMs: Long?,
        val mediaFiles: List<MediaFile>,
        val trackingEvents: List<TrackingEvent>,
        val clickThrough: String?,
        val clickTrackingUrls: List<String>,
        val localFile: File? = null,
    ) : Creative()

    /** A NonLinearAds element; the video ad doesn't show it. */
    data object NonLinear : Creative()

    /** One Companion of CompanionAds: the end card. */
    data class Companion(
        val id: String?,
        val width: Int?,
        val height: Int?,
        val resource: CompanionResource,
        val clickThrough: String?,
        val clickTrackingUrls: List<String>,
        val trackingEvents: List<TrackingEvent>,
    ) : Creative() {
        fun clickThroughUrl(): String? = clickThrough
    }
}
