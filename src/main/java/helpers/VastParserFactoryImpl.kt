/*
 * Reads a VAST document from an XmlPullParser into a VastResult of ads and document-level Error
 * URLs. Control goes down from parseVast through parseAd, parseAdBody and parseCreative to the
 * readers for linear parts, media files, companions and tracking events, all sharing one parser
 * cursor. The children helper drives every level and leaves the cursor on the current element's
 * end tag, so each caller's loop resumes right after the element it handed on. Unknown elements
 * are skipped. An element that lacks a needed URL, resource or attribute is dropped, so the rest
 * of the document still parses.
 */
package helpers

import model.CompanionResource
import model.Creative
import model.CreativeWrapper
import model.MediaFile
import model.TrackingEvent
import model.VastAd
import model.VastResult
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Makes the VAST parser, and reads a VAST document (InLine and Wrapper ads) from a pull parser.
 */
internal object VastParserFactoryImpl {

    fun create(): VastAdParser = VastParserSupplier()

    /**
     * Null when the document's root element is not VAST.
     */
    fun parseVast(parser: XmlPullParser): VastResult? {
        // nextTag skips leading whitespace text and throws XmlPullParserException unless the next
        // event is a tag.
        parser.nextTag()
        if (parser.name != "VAST") return null
        val ads = mutableListOf<VastAd>()
        val errorUrls = mutableListOf<String>()
        parser.children { name ->
            when (name) {
                "Ad" -> parseAd(parser)?.let { ads += it }
                "Error" -> parser.url()?.let { errorUrls += it }
            }
        }
        return VastResult(ads, errorUrls)
    }

    private fun parseAd(parser: XmlPullParser): VastAd? {
        // Attributes must be read while the cursor is still on the Ad start tag, before children
        // moves it on; the same holds in parseCreative, parseCompanion and parseTrackingEvents.
        val id = parser.getAttributeValue(null, "id")
        var ad: VastAd? = null
        // If an Ad holds both InLine and Wrapper, or two of either, the last one read wins; an Ad
        // with neither returns null and parseVast drops it.
        parser.children { name ->
            if (name == "InLine" || name == "Wrapper") ad = parseAdBody(parser, id)
        }
        return ad
    }

    private fun parseAdBody(parser: XmlPullParser, id: String?): VastAd {
        val impressions = mutableListOf<String>()
        val errors = mutableListOf<String>()
        val creatives = mutableListOf<CreativeWrapper>()
        var adTagUri: String? = null
        parser.children { name ->
            when (name) {
                "Impression" -> parser.url()?.let { impressions += it }
                "Error" -> parser.url()?.let { errors += it }
                "VASTAdTagURI" -> adTagUri = parser.url()
                "Creatives" -> parser.children { if (it == "Creative") creatives += parseCreative(parser) }
            }
        }
        return VastAd(
            id,
            impressions,
            errors,
            creatives.sortedWith(creativeTypeComparator).map { it.creative },
            adTagUri
        )
    }

    private fun parseCreative(parser: XmlPullParser): List<CreativeWrapper> {
        val id = parser.getAttributeValue(null, "id")
        val creatives = mutableListOf<Creative>()
        parser.children { name ->
            when (name) {
                "Linear" -> creatives += parseLinear(parser, id)
                "NonLinearAds" -> creatives += Creative.NonLinear
                "CompanionAds" -> parser.children {
                    if (it == "Companion") parseCompanion(parser)?.let { companion -> creatives += companion }
                }
            }
        }
        return creatives.map { CreativeWrapper(it) }
    }

    private fun parseLinear(parser: XmlPullParser, id: String?): Creative.Linear {
        var duration: Long? = null
        val mediaFiles = mutableListOf<MediaFile>()
        val tracking = mutableListOf<TrackingEvent>()
        var clickThrough: String? = null
        val clickTracking = mutableListOf<String>()
        parser.children { name ->
            when (name) {
                "Duration" -> duration = parseDuration(parser.text())
                "TrackingEvents" -> tracking += parseTrackingEvents(parser)
                "VideoClicks" -> parser.children {
                    when (it) {
                        "ClickThrough" -> clickThrough = parser.url()
                        "ClickTracking" -> parser.url()?.let { url -> clickTracking += url }
                    }
                }
                "MediaFiles" -> parser.children { if (it == "MediaFile") parseMediaFile(parser)?.let { file -> mediaFiles += file } }
            }
        }
        return Creative.Linear(id, duration, mediaFiles, tracking, clickThrough, clickTracking)
    }

    private fun parseMediaFile(parser: XmlPullParser): MediaFile? {
        fun attr(name: String): String? = parser.getAttributeValue(null, name)
        // The value is trimmed first: " 1280" gives 1280, while "1280px" or a value beyond the Int
        // range gives null.
        fun number(name: String): Int? = attr(name)?.trim()?.toIntOrNull()
        val type = attr("type")
        val delivery = attr("delivery")
        val width = number("width")
        val height = number("height")
        val bitrate = number("bitrate")
        val minBitrate = number("minBitrate")
        val maxBitrate = number("maxBitrate")
        // The URL is read last because nextText consumes the element up to its end tag, after
        // which its attributes are gone.
        val url = parser.url() ?: return null
        return MediaFile(url, type, delivery, width, height, bitrate, minBitrate, maxBitrate)
    }

    private fun parseCompanion(parser: XmlPullParser): Creative.Companion? {
        val id = parser.getAttributeValue(null, "id")
        val width = parser.getAttributeValue(null, "width")?.toIntOrNull()
        val height = parser.getAttributeValue(null, "height")?.toIntOrNull()
        var resource: CompanionResource? = null
        var clickThrough: String? = null
        val clickTracking = mutableListOf<String>()
        val tracking = mutableListOf<TrackingEvent>()
        parser.children { name ->
            when (name) {
                "StaticResource" -> {
                    val type = parser.getAttributeValue(null, "creativeType")
                    // The first resource found is kept: with a StaticResource followed by an
                    // HTMLResource, the image wins and the later resource is ignored.
                    parser.url()?.let { resource = resource ?: CompanionResource.Image(it, type) }
                }
                "HTMLResource" -> parser.text()?.let { resource = resource ?: CompanionResource.Html(it) }
                "IFrameResource" -> parser.url()?.let { resource = resource ?: CompanionResource.IFrame(it) }
                "CompanionClickThrough" -> clickThrough = parser.url()
                "CompanionClickTracking" -> parser.url()?.let { clickTracking += it }
                "TrackingEvents" -> tracking += parseTrackingEvents(parser)
            }
        }
        // A companion without any usable resource is dropped.
        return resource?.let { Creative.Companion(id, width, height, it, clickThrough, clickTracking, tracking) }
    }

    private fun parseTrackingEvents(parser: XmlPullParser): List<TrackingEvent> {
        val events = mutableListOf<TrackingEvent>()
        parser.children { name ->
            if (name == "Tracking") {
                val event = parser.getAttributeValue(null, "event")
                val url = parser.url()
                // A Tracking element missing either its event name or its URL is skipped.
                if (event != null && url != null) events += TrackingEvent(event, url)
            }
        }
        return events
    }

    /**
     * HH:MM:SS or HH:MM:SS.mmm in milliseconds; null when it is neither.
     */
    private fun parseDuration(value: String?): Long? {
        // The seconds part may carry a fraction: "00:01:30.500" gives (0*3600 + 1*60)*1000 + 30500
        // = 90500 ms. A null value, or any string without exactly three colon-separated parts such
        // as "90", gives null.
        val parts = value?.split(":")?.takeIf { it.size == 3 } ?: return null
        val hours = parts[0].toLongOrNull() ?: return null
        val minutes = parts[1].toLongOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        return (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
    }

    /**
     * Calls [onChild] with the name of each child element of the current one; a child that
     * [onChild] leaves unread is skipped. Ends on the current element's end tag; a document that
     * ends before it is malformed.
     */
    private inline fun XmlPullParser.children(onChild: (String) -> Unit) {
        // On the current START_TAG, depth is its nesting level d. Its children start at d+1, and
        // its own END_TAG reports d again.
        val parentDepth = depth
        while (next() != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.END_TAG && depth == parentDepth) return
            // Events at depth d+2 or deeper are passed over, so a grandchild subtree is skipped. A
            // child that onChild consumed leaves the cursor on that child's end tag, and the loop
            // continues from there.
            if (eventType == XmlPullParser.START_TAG && depth == parentDepth + 1) onChild(name)
        }
        throw XmlPullParserException("The document ends inside an element")
    }

    /** The element's text, trimmed; null when empty. */
    private fun XmlPullParser.text(): String? = nextText().trim().ifEmpty { null }

    /**
     * A URL gets the same trimming and empty-to-null rule as text; its form is not checked.
     */
    private fun XmlPullParser.url(): String? = text()
}
