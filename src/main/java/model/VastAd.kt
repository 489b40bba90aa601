package model

/**
 * One <Ad> of a VAST document. An InLine ad has no [adTagUri]; a Wrapper has one and its
 * creatives carry only trackers. The loaded ad is an InLine ad that holds the trackers of the
 * wrappers that led to it, its chosen media file downloaded, and [width] and [height] of that file.
 */
data class VastAd(
    val id: String?,
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val creatives: List<Creative>,
    val adTagUri: String? = null,
    val width: Int? = null,
    val height: Int? = null,
) {
    /** The video; every loaded ad has one. */
    val linearAd: Creative.Linear
        get() = creatives.first { it is Creative.Linear } as Creative.Linear

    /** The end card shown after the video, if the ad has one. */
    val companionAd: Creative.Companion?
        get() = creatives.firstOrNull { it is Creative.Companion } as Creative.Companion?
}
