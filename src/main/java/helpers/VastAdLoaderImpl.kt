package helpers

import ad.creative.CreativeLoadError
import ad.creative.CreativeRepository
import app.ad.AdResult
import app.tracking.VastTracker
import core.services.ConnectionInfo
import core.services.ConnectionStatusService
import core.services.ConnectionType
import core.services.ScreenMetrics
import core.services.ScreenMetricsSource
import model.AdErrorCode
import model.Creative
import model.MediaFile
import model.VastAd

/**
 * Loads a VAST ad: parses the markup, follows wrappers, picks the ad and its media file with the
 * comparators and downloads that file into the creative cache. Failures call the Error URLs known
 * at that point with their VAST code.
 */
internal class VastAdLoaderImpl(
    private val parser: VastAdParser,
    private val repository: CreativeRepository,
    private val tracker: VastTracker,
    private val connectionStatus: ConnectionStatusService,
    private val screenMetrics: ScreenMetricsSource,
) : VastAdLoader {

    /** [markup] is the VAST markup of the bid; the cache is cleaned up once the load is over. */
    override suspend fun invoke(markup: String): AdResult<VastAd, AdErrorCode> =
        load(markup).also { repository.tryCleanup() }

    private suspend fun load(markup: String): AdResult<VastAd, AdErrorCode> {
        val ads = when (val resolved = resolve(markup, emptyList())) {
            is AdResult.Failure -> return AdResult.Failure(resolved.value)
            is AdResult.Success -> resolved.value
        }
        val screen = screenMetrics()
        val budget = sizeBudget(connectionStatus.connectionInfo)
        val ad = ads.mapNotNull { it.withChosenMedia(screen, budget) }
            .minWithOrNull(adComparator(screen.widthPx, screen.heightPx))
            ?: return fail(ads.flatMap { it.errorUrls }, AdErrorCode.VastNoSupportedMedia)
        val linear = ad.linearAd
        return when (val file = repository.getCreativeFile(linear.mediaFiles.first().url)) {
            is AdResult.Success -> AdResult.Success(ad.withLinear(linear.copy(localFile = file.value)))
            is AdResult.Failure -> fail(
                ad.errorUrls,
                if (file.value == CreativeLoadError.LoadTimeout) AdErrorCode.VastMediaFileTimeout
                else AdErrorCode.VastMediaFileNotFound
            )
        }
    }

    /**
     * The InLine ads of a document, wrappers followed up to [MAX_WRAPPER_DEPTH] with the trackers
     * of the [wrappers] above them added.
     */
    private suspend fun resolve(xml: String, wrappers: List<VastAd>): AdResult<List<VastAd>, AdErrorCode> {
        val chainErrorUrls = wrappers.flatMap { it.errorUrls }
        val vast = when (val parsed = parser(xml)) {
            is AdResult.Failure -> return fail(chainErrorUrls, parsed.value ?: AdErrorCode.VastXmlParsingError)
            is AdResult.Success -> parsed.value
        }
        if (vast.ads.isEmpty()) return fail(chainErrorUrls + vast.errorUrls, AdErrorCode.VastNoAd)
        var error = AdErrorCode.VastNoAd
        val ads = vast.ads.flatMap { ad ->
            val tagUri = ad.adTagUri
                ?: return@flatMap listOf(wrappers.foldRight(ad) { wrapper, inline -> inline.withTrackersOf(wrapper) })
            val inner = if (wrappers.size >= MAX_WRAPPER_DEPTH) {
                fail(chainErrorUrls + ad.errorUrls, AdErrorCode.VastWrapperLimitReached)
            } else when (val content = repository.getCreativeContent(tagUri)) {
                is AdResult.Success -> resolve(content.value, wrappers + ad)
                is AdResult.Failure -> fail(
                    chainErrorUrls + ad.errorUrls,
                    if (content.value == CreativeLoadError.LoadTimeout) AdErrorCode.VastWrapperTimeout
                    else AdErrorCode.VastWrapperError
                )
            }
            when (inner) {
                is AdResult.Success -> inner.value
                is AdResult.Failure -> emptyList<VastAd>().also { error = inner.value ?: error }
            }
        }
        return if (ads.isEmpty()) AdResult.Failure(error) else AdResult.Success(ads)
    }

    private fun <R> fail(errorUrls: List<String>, code: AdErrorCode): AdResult<R, AdErrorCode> {
        if (errorUrls.isNotEmpty()) tracker.track(errorUrls, code)
        return AdResult.Failure(code)
    }

    /**
     * The ad with only its best playable media file, and that file's size; null without one.
     */
    private fun VastAd.withChosenMedia(screen: ScreenMetrics, budget: Double): VastAd? {
        val linear = creatives.firstOrNull { it is Creative.Linear } as Creative.Linear? ?: return null
        val media = linear.mediaFiles.filter { it.isPlayable() }
            .minWithOrNull(mediaFileComparator(budget, linear.durationMs, screen.widthPx, screen.heightPx))
            ?: return null
        return withLinear(linear.copy(mediaFiles = listOf(media)))
            .copy(width = media.expectedWidth, height = media.expectedHeight)
    }

    private fun VastAd.withLinear(linear: Creative.Linear): VastAd =
        copy(creatives = creatives.map { if (it is Creative.Linear) linear else it })

    /** A wrapper's impression, error, video and companion trackers added to this ad's. */
    private fun VastAd.withTrackersOf(wrapper: VastAd): VastAd {
        val linears = wrapper.creatives.filterIsInstance<Creative.Linear>()
        val companions = wrapper.creatives.filterIsInstance<Creative.Companion>()
        return copy(
            impressionUrls = wrapper.impressionUrls + impressionUrls,
            errorUrls = wrapper.errorUrls + errorUrls,
            creatives = creatives.map { creative ->
                when (creative) {
                    is Creative.Linear -> creative.copy(
                        trackingEvents = linears.flatMap { it.trackingEvents } + creative.trackingEvents,
                        clickTrackingUrls = linears.flatMap { it.clickTrackingUrls } + creative.clickTrackingUrls,
                    )
                    is Creative.Companion -> creative.copy(
                        trackingEvents = companions.flatMap { it.trackingEvents } + creative.trackingEvents,
                        clickTrackingUrls = companions.flatMap { it.clickTrackingUrls } + creative.clickTrackingUrls,
                    )
                    else -> creative
                }
            }
        )
    }

    /** A progressive video file, which the cache can download and the player can play. */
    private fun MediaFile.isPlayable(): Boolean =
        type?.startsWith("video/", ignoreCase = true) == true && !"streaming".equals(delivery, ignoreCase = true)

    /**
     * The media size, in MB, that suits the connection: the target of the comparators' bitrate
     * times duration estimate.
     */
    private fun sizeBudget(info: ConnectionInfo?): Double = when (info?.type) {
        ConnectionType.WIFI, ConnectionType.Ethernet -> 20.0
        ConnectionType.Mobile5g, ConnectionType.Mobile4g -> 10.0
        ConnectionType.Mobile3g -> 4.0
        ConnectionType.Mobile2g -> 1.0
        else -> 6.0
    }

    private companion object {
        const val MAX_WRAPPER_DEPTH = 5
    }
}
