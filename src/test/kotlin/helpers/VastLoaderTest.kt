/*
 * Drives the VAST loader, the creative file cache and several device services under Robolectric,
 * against a local HTTP server that records each request it gets. The server answers /small.mp4
 * with a fixed 1000-byte body, any path registered in docs with that document's text, and every
 * other path with 404. Tests therefore steer wrapper chains and missing media by filling docs
 * before a load. load runs the loader built for the activity synchronously. loaded and failure
 * cast its result to the success or failure case, so an unexpected outcome fails as a
 * ClassCastException. Error pixels are checked with waitFor rather than at once.
 */
package helpers

import ad.creative.CreativeRepositoryHolder
import adn.util.AppContextHolder
import adn.util.md5Hex
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import app.ad.AdResult
import com.sun.net.httpserver.HttpServer
import core.services.ConnectionStatusServiceImpl
import core.services.ConnectionType
import core.services.ScreenMetrics
import core.services.createScreenMetricsSource
import core.services.createUrlOpener
import core.services.isAdnScheme
import core.services.isHttpUrl
import core.services.isMraidUri
import core.services.isStoreUri
import core.services.isWebOrStoreUri
import core.services.parseUri
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import model.AdErrorCode
import model.VastAd
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The qualifiers give a 360x640 dp screen at xhdpi, which the screen metrics check expects as
 * 720x1280 pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VastLoaderTest {
    /**
     * Holds the request URI, path plus query, of each request in arrival order. It is
     * copy-on-write because the server's thread appends while the test thread reads.
     */
    private val hits = CopyOnWriteArrayList<String>()
    private val small = ByteArray(1000) { 1 }
    private val docs = mutableMapOf<String, String>()
    /**
     * Port 0 lets the system choose a free port, which base reads back. The server starts as soon
     * as the test instance is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                hits += it.requestURI.toString()
                val body = if (it.requestURI.path == "/small.mp4") small else docs[it.requestURI.path]?.toByteArray()
                // A null body sends 404 with length -1, which for this server means no response
                // body. Otherwise the exact length is declared before the bytes are written.
                it.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let(it.responseBody::write)
            }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * The application context is set here, before the activity field below is built. Property
     * initializers and init blocks run in declaration order, so the system property is also in
     * place before buildActivity.
     */
    init {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication())
        // an activity context, which has a display as on a device
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("robolectric.createActivityContexts")
    }

    private fun media(path: String, width: Int, height: Int, kbps: Int) =
        """<MediaFile delivery="progressive" type="video/mp4" width="$width" height="$height" bitrate="$kbps">$base$path</MediaFile>"""

    /**
     * Builds one InLine ad with a 30 s linear creative. Its Error URL keeps the [ERRORCODE] macro,
     * so a recorded hit shows which code the loader put in its place.
     */
    private fun inline(vararg media: String) = """<VAST><Ad><InLine><Impression>$base/imp</Impression>
<Error>$base/err?c=[ERRORCODE]</Error><Creatives><Creative><Linear><Duration>00:00:30</Duration>
<MediaFiles>${media.joinToString("")}</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""

    /**
     * Wrapper number n points to next on this server and carries its own numbered impression and
     * error pixels. The merged lists therefore show the order of the chain.
     */
    private fun wrapper(next: String, n: Int) = """<VAST><Ad><Wrapper><VASTAdTagURI>$base$next</VASTAdTagURI>
<Impression>$base/imp$n</Impression><Error>$base/err$n?c=[ERRORCODE]</Error></Wrapper></Ad></VAST>"""

    private fun load(xml: String) = runBlocking { createVastLoader(activity)(xml) }

    private fun loaded(xml: String) = (load(xml) as AdResult.Success<VastAd, AdErrorCode>).value

    private fun failure(xml: String) = (load(xml) as AdResult.Failure).value

    /**
     * Polls up to 100 times, 50 ms apart, about 5 s in all, then asserts once more so that a
     * timeout fails the test.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(100) { if (what()) return else Thread.sleep(50) }
        assertTrue(what())
    }

    @Test
    fun loadsTheRankedMediaAndFollowsWrappers() {
        // the 20 Mbps full HD file is further from the screen and from any size budget
        val ad = loaded(inline(media("/big.mp4", 1920, 1080, 20_000), media("/small.mp4", 640, 360, 500)))
        // Only the chosen media file remains, its bytes were downloaded to a local file, and the
        // ad takes its size; big.mp4 is never requested.
        assertEquals("$base/small.mp4", ad.linearAd.mediaFiles.single().url)
        assertArrayEquals(small, ad.linearAd.localFile!!.readBytes())
        assertEquals(listOf(640, 360), listOf(ad.width, ad.height))
        assertFalse(hits.contains("/big.mp4"))

        docs["/w2.xml"] = wrapper("/inline.xml", 2)
        docs["/inline.xml"] = inline(media("/small.mp4", 640, 360, 500))
        // Wrapper 1 leads to wrapper 2 and then to the inline. Pixels are expected outermost
        // first, ending with the inline's own.
        val wrapped = loaded(wrapper("/w2.xml", 1))
        assertEquals(listOf("$base/imp1", "$base/imp2", "$base/imp"), wrapped.impressionUrls)
        assertEquals(listOf("$base/err1?c=[ERRORCODE]", "$base/err2?c=[ERRORCODE]", "$base/err?c=[ERRORCODE]"), wrapped.errorUrls)
    }

    @Test
    fun failuresGiveTheirVastCodeAndErrorPixel() {
        assertEquals(AdErrorCode.VastXmlParsingError, failure("<VAST><Ad>"))
        assertEquals(AdErrorCode.VastNoAd, failure("<VAST/>"))
        // When the wrapper's target is 404, the load fails with the wrapper error and wrapper 1's
        // error pixel is hit with 300 in place of the macro.
        assertEquals(AdErrorCode.VastWrapperError, failure(wrapper("/gone.xml", 1)))
        waitFor { hits.contains("/err1?c=300") }
        assertEquals(AdErrorCode.VastNoSupportedMedia, failure(inline()))
        // A 404 media file gives code 401 on the inline's error pixel.
        assertEquals(AdErrorCode.VastMediaFileNotFound, failure(inline(media("/missing.mp4", 640, 360, 500))))
        waitFor { hits.contains("/err?c=401") }
        // A wrapper that points to itself keeps repeating until the loader's wrapper limit stops
        // it.
        docs["/loop.xml"] = wrapper("/loop.xml", 3)
        assertEquals(AdErrorCode.VastWrapperLimitReached, failure(wrapper("/loop.xml", 3)))
    }

    @Test
    fun cacheReusesFilesAndCleansUp() = runBlocking {
        // The same URL is expected to give the same file after a single download, named by the MD5
        // hex of the full URL, query included.
        val cache = CreativeRepositoryHolder.getInstance()
        val url = "$base/small.mp4?reuse"
        val file = (cache.getCreativeFile(url) as AdResult.Success).value
        assertEquals(file, (cache.getCreativeFile(url) as AdResult.Success).value)
        assertEquals(1, hits.count { it == "/small.mp4?reuse" })
        assertEquals(url.md5Hex(), file.name)

        // A file named TEMP1 and a file last modified eight days ago are expected to go on
        // cleanup, while the freshly cached file stays.
        val temp = File(file.parentFile, "TEMP1").apply { writeText("partial") }
        val old = File(file.parentFile, "old").apply { writeText("old"); setLastModified(System.currentTimeMillis() - 8 * 86_400_000L) }
        cache.tryCleanup()
        waitFor { !temp.exists() && !old.exists() }
        assertTrue(file.exists())
    }

    @Test
    fun servicesGiveConnectionScreenAndUrlHandling() = runBlocking {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The shadow reports an active, connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val connection = ConnectionStatusServiceImpl(activity).awaitConnection()
        assertEquals(ConnectionType.WIFI, connection.type)
        assertTrue(connection.connected)
        // The expected metrics are 720x1280 pixels, then 360x640 dp, which is the configured
        // screen at xhdpi's factor of 2.
        assertEquals(ScreenMetrics(720, 1280, 360, 640), createScreenMetricsSource(activity)())

        // Opening an http URL starts an activity with that URI as its data, and the shadow records
        // the started intent.
        assertTrue(createUrlOpener(activity).open("$base/landing"))
        assertEquals(Uri.parse("$base/landing"), shadowOf(activity).nextStartedActivity.data)
        assertTrue("market://details?id=x".parseUri()!!.isStoreUri() && "https://play.google.com/x".parseUri()!!.isWebOrStoreUri())
        assertFalse("ftp://127.0.0.1/x".isHttpUrl() || null.isHttpUrl())
        assertTrue(Uri.parse("adn://close").isAdnScheme() && Uri.parse("mraid://open").isMraidUri())
    }
}
