/*
 * Checks the parser from VastParserFactoryImpl on inline and wrapper documents, on documents
 * without ads, and on malformed input. parse runs the parser synchronously. parsed casts to the
 * success case, so a parse failure shows up as a cast error. The inline test packs many edge cases
 * into one document: padded CDATA, an empty impression, tracking without an event, an unreadable
 * width, a blank media URL, and companions of each resource kind plus one that has none.
 */
package helpers

import app.ad.AdResult
import kotlinx.coroutines.runBlocking
import model.AdErrorCode
import model.CompanionResource
import model.Creative
import model.MediaFile
import model.TrackingEvent
import model.VastResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastParserTest {
    private fun parse(xml: String) = runBlocking { VastParserFactoryImpl.create()(xml) }

    private fun parsed(xml: String) = (parse(xml) as AdResult.Success<VastResult, AdErrorCode>).value

    @Test
    fun inLineAdGivesItsPixelsVideoAndCompanions() {
        // Impression text is trimmed and the empty Impression is dropped. The Tracking without an
        // event attribute and the blank MediaFile are expected to be left out.
        val ad = parsed(
            """<?xml version="1.0"?><VAST version="3.0"><Ad id="a1"><InLine><AdSystem>x</AdSystem>
<Impression><![CDATA[ http://127.0.0.1/imp ]]></Impression><Impression/><Error>http://127.0.0.1/err</Error>
<Creatives><Creative id="c1"><Linear skipoffset="00:00:05"><Duration>00:01:02.500</Duration>
<TrackingEvents><Tracking event="start">http://127.0.0.1/start</Tracking>
<Tracking event="progress">http://127.0.0.1/p3</Tracking><Tracking>http://127.0.0.1/none</Tracking></TrackingEvents>
<VideoClicks><ClickThrough>http://127.0.0.1/land</ClickThrough><ClickTracking>http://127.0.0.1/click</ClickTracking></VideoClicks>
<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360" bitrate="500">http://127.0.0.1/a.mp4</MediaFile>
<MediaFile type="video/webm" minBitrate="100" maxBitrate="900" width="x"><![CDATA[http://127.0.0.1/b.webm]]></MediaFile><MediaFile type="video/mp4"> </MediaFile></MediaFiles>
</Linear></Creative>
<Creative><NonLinearAds><NonLinear><StaticResource>http://127.0.0.1/n.png</StaticResource></NonLinear></NonLinearAds></Creative>
<Creative><CompanionAds>
<Companion id="img" width="320" height="480"><StaticResource creativeType="image/png">http://127.0.0.1/end.png</StaticResource>
<CompanionClickThrough>http://127.0.0.1/cland</CompanionClickThrough><CompanionClickTracking>http://127.0.0.1/cclick</CompanionClickTracking>
<TrackingEvents><Tracking event="creativeView">http://127.0.0.1/cview</Tracking></TrackingEvents></Companion>
<Companion><StaticResource creativeType="application/x-javascript">http://127.0.0.1/end.js</StaticResource></Companion>
<Companion><HTMLResource><![CDATA[<b>end</b>]]></HTMLResource></Companion>
<Companion><IFrameResource>http://127.0.0.1/end.html</IFrameResource></Companion>
<Companion><AltText>no resource</AltText></Companion>
</CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
        ).ads.single()
        assertEquals("a1", ad.id)
        assertEquals(listOf("http://127.0.0.1/imp"), ad.impressionUrls)
        assertEquals(listOf("http://127.0.0.1/err"), ad.errorUrls)
        assertEquals(null, ad.adTagUri)

        val linear = ad.linearAd
        assertEquals("c1", linear.id)
        // 00:01:02.500 is 60 s + 2 s + 500 ms, which gives 62,500 ms.
        assertEquals(62_500L, linear.durationMs)
        assertEquals(
            listOf(TrackingEvent("start", "http://127.0.0.1/start"), TrackingEvent("progress", "http://127.0.0.1/p3")),
            linear.trackingEvents
        )
        assertEquals("http://127.0.0.1/land", linear.clickThrough)
        assertEquals(listOf("http://127.0.0.1/click"), linear.clickTrackingUrls)
        // The webm file keeps its min and max bitrate, while its non-numeric width becomes null.
        // The blank third MediaFile is absent.
        assertEquals(
            listOf(
                MediaFile("http://127.0.0.1/a.mp4", "video/mp4", "progressive", 640, 360, 500, null, null),
                MediaFile("http://127.0.0.1/b.webm", "video/webm", null, null, null, null, 100, 900)
            ),
            linear.mediaFiles
        )

        // companions sort first, then the non-linear, then the video
        val companions = ad.creatives.filterIsInstance<Creative.Companion>()
        // The companion with only AltText is dropped. That leaves four companions, in document
        // order, ahead of the non-linear and the linear at indexes 4 and 5.
        assertEquals(listOf(Creative.NonLinear, linear), ad.creatives.drop(4))
        // companionAd is the first companion in the sorted list.
        assertEquals(companions.first(), ad.companionAd)
        val image = companions[0]
        assertEquals(listOf("img", 320, 480, "http://127.0.0.1/cland"), listOf(image.id, image.width, image.height, image.clickThroughUrl()))
        assertEquals(listOf("http://127.0.0.1/cclick"), image.clickTrackingUrls)
        assertEquals(listOf(TrackingEvent("creativeView", "http://127.0.0.1/cview")), image.trackingEvents)

        // A JavaScript StaticResource becomes an Image resource that is not renderable, whose
        // value wraps the URL in a script tag. The IFrame value is an iframe element pointing at
        // the URL.
        val (png, script, html, frame) = companions.map { it.resource }
        assertTrue((png as CompanionResource.Image).isRenderable)
        assertEquals("http://127.0.0.1/end.png", png.value)
        assertFalse((script as CompanionResource.Image).isRenderable)
        assertEquals("<script src=\"http://127.0.0.1/end.js\"></script>", script.value)
        assertEquals("<b>end</b>", (html as CompanionResource.Html).value)
        assertTrue(frame is CompanionResource.IFrame && frame.value.startsWith("<iframe src=\"http://127.0.0.1/end.html\""))
    }

    @Test
    fun wrapperEmptyAndBrokenDocuments() {
        // The second, empty Ad is skipped, so only the wrapper remains. Its linear keeps its
        // tracking events even though it has no media.
        val wrapper = parsed(
            """<VAST><Ad><Wrapper><VASTAdTagURI><![CDATA[http://127.0.0.1/next.xml]]></VASTAdTagURI>
<Impression>http://127.0.0.1/wimp</Impression><Creatives><Creative><Linear><TrackingEvents>
<Tracking event="complete">http://127.0.0.1/wdone</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad><Ad/></VAST>"""
        ).ads.single()
        assertEquals("http://127.0.0.1/next.xml", wrapper.adTagUri)
        assertEquals(listOf("http://127.0.0.1/wimp"), wrapper.impressionUrls)
        assertEquals(TrackingEvent("complete", "http://127.0.0.1/wdone"), wrapper.linearAd.trackingEvents.single())

        // A document holding only a top-level Error is still a success: it gives no ads and that
        // error URL.
        assertEquals(VastResult(emptyList(), listOf("http://127.0.0.1/noad")), parsed("<VAST><Error>http://127.0.0.1/noad</Error></VAST>"))
        // Each case is expected to fail with the parsing error: a non-VAST root, an unclosed
        // document, plain text, and an element inside Impression where text belongs.
        for (bad in listOf("<html><body/></html>", "<VAST><Ad>", "not xml", "<VAST><Ad><InLine><Impression><b/></Impression></InLine></Ad></VAST>")) {
            assertEquals(bad, AdResult.Failure<VastResult, AdErrorCode>(AdErrorCode.VastXmlParsingError), parse(bad))
        }
    }
}
