package model

/**
 * A MediaFile of a Linear creative; bitrates are in kbps, [expectedWidth] and [expectedHeight]
 * are the video size in pixels that the VAST document announces.
 */
data class MediaFile(
    val url: String,
    val type: String?,
    val delivery: String?,
    val expectedWidth: Int?,
    val expectedHeight: Int?,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
)
