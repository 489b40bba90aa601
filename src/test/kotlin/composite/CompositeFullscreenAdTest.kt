/*
 * Drives a composite fullscreen ad under Robolectric against a local ad server, checking listener
 * events and server hits. Each test builds the ad from a JSON presentation through
 * CompositeFullscreenAdFactory and loads it. Each listener callback appends a short tag to calls,
 * and the tests compare the whole list. The first test shows the ad, builds CompositeAdActivity
 * from the intent the host started, taps the HTML creative twice, opens the privacy page and
 * closes each creative after its countdown; server hits then show that the impression and click
 * trackers each fired once. The second test checks the error names for malformed JSON and for a
 * creative of type video. Loading and tracking finish off the main thread, so every step pumps the
 * main looper through waitFor.
 */
package composite

import ad.display.AdLayoutConfig
import ad.mraid.metrics.MraidWebView
import adn.util.AppContextHolder
import ads.mraid.PageWebViewShadow
import ads.mraid.PageWebViewShadow.Companion.request
import ads.ui.AdView
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ad.AdContent
import app.ad.AdFormat
import app.ad.AdPresentation
import app.ad.ClickCoordinate
import app.ad.TaskState
import fullscreen.FullscreenAd
import io.voodoo.adn.sdk.R
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import io.voodoo.adn.sdk.open.AdnAdPlacement
import java.time.Duration
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.LocalAdServer

/**
 * The PageWebViewShadow config applies to every test here; its companion request() builds the
 * requests that the first test passes to shouldOverrideUrlLoading.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageWebViewShadow::class])
class CompositeFullscreenAdTest {
    // The image creative is a 1 x 1 PNG, served where the server keeps its media.
    private val server = LocalAdServer(Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
    /**
     * A plain, fully set-up Activity hosts the ad; the tests read the intents it starts, both the
     * ad screen and the URLs the ad opens.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Listener events in arrival order; the assertions compare the whole list, so an extra or
     * reordered callback fails the test.
     */
    private val calls = mutableListOf<String>()

    /**
     * Clicks record content.value and transitions record state.key, which is why the expected list
     * reads "click:mraid" and "transition:success".
     */
    private val listener = object : FullscreenAd.Listener {
        override fun onClick(content: AdContent, coordinate: ClickCoordinate?) { calls += "click:${content.value}" }
        override fun onShown() { calls += "shown" }
        override fun onClosed() { calls += "closed" }
        override fun onDismissed() { calls += "dismissed" }
        override fun onExpired() { calls += "expired" }
        override fun onAdRewarded() { calls += "rewarded" }
        override fun onImpression() { calls += "impression" }
        override fun onError(message: String) { calls += "error:$message" }
        override fun onLoadTimeout() { calls += "timeout" }
        override fun onLoaded() { calls += "loaded" }
        override fun onShowError(content: AdContent?, msg: String?) { calls += "showError" }
        override fun onVisibilityChanged(autoTransition: Boolean, state: TaskState) { calls += "transition:${state.key}" }
    }

    /**
     * Sets the application context holder before each test builds its ad.
     */
    @Before
    fun setUp() = AppContextHolder.setAppContext(RuntimeEnvironment.getApplication())

    /**
     * Each test instance creates its own server in the field initializer, and this closes it after
     * the test.
     */
    @After
    fun tearDown() = server.close()

    /**
     * Builds a rewarded composite ad hosted by host; the privacy URL points at the local server,
     * so the privacy button's launch can be compared with it.
     */
    private fun ad(json: String) = CompositeFullscreenAdFactory.create(
        host,
        AdPresentation(AdnAdPlacement.REWARDED, json, AdFormat.COMPOSITE, AdLayoutConfig(), privacyUrl = "${server.baseUrl}/privacy"),
        listener
    )

    /**
     * Wraps the creatives in the presentation JSON with one impression tracker at /imp; the
     * creatives are joined with commas and not escaped, so their content must contain no double
     * quotes.
     */
    private fun json(vararg creatives: String) =
        """{"imptrackers":["${server.baseUrl}/imp"],"creatives":[${creatives.joinToString(",")}]}"""

    /**
     * n keeps the creatives apart on the server, e.g. n = 1 gives the clickthrough /landing1 and
     * the click tracker /click1.
     */
    private fun creative(type: String, content: String, n: Int) =
        """{"type":"$type","content":"$content","clickthrough":"${server.baseUrl}/landing$n","clicktrackers":["${server.baseUrl}/click$n"]}"""

    /** Runs the main looper, its clock included, until [done] (background work goes on meanwhile). */
    private fun waitFor(done: () -> Boolean) {
        // The 10 s limit is real wall-clock time, separate from the looper's virtual clock that is
        // advanced below.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each turn advances the virtual clock by 100 ms, so timers posted on the main thread
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep lets work on other threads, such as the server requests, make
            // progress.
            Thread.sleep(10)
        }
        // Fails the test if the condition is still false after the 10 s run out.
        assertTrue(done())
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only launches made
     * since the previous one; the result is null if nothing was started.
     */
    private fun opened(): Uri? = shadowOf(host).nextStartedActivity?.data

    @Test
    fun `a composite ad loads, shows its creatives in turn, tracks once and dismisses`() {
        // Two creatives: an HTML page numbered 1 and an image numbered 2 whose content URL is on
        // the local server.
        val ad = ad(json(creative("html", "<html><body>page</body></html>", 1), creative("image", "${server.baseUrl}/media.mp4", 2)))
        ad.load(10_000)
        // Loading finishes asynchronously, so the looper is pumped until onLoaded has been
        // recorded.
        waitFor { "loaded" in calls }
        ad.show()
        // show() launches the ad screen through host; this waits until that intent has been
        // queued.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        // Building the screen from the host's launch intent hands it the ad's extras; taking the
        // intent also empties the queue, so opened() later sees only URL launches.
        val screen = Robolectric.buildActivity(CompositeAdActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val content = screen.findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout)
        // The first creative is on screen once the content layout has one child, and by then the
        // /imp tracker has been hit exactly once.
        waitFor { content.childCount == 1 && server.hits("/imp").size == 1 }
        // The HTML creative sits one level down: the content layout's child is a group whose first
        // child is the MRAID web view.
        val page = (content.getChildAt(0) as ViewGroup).getChildAt(0) as MraidWebView

        repeat(2) { page.getWebClient().shouldOverrideUrlLoading(page, request("mraid://open")) }
        waitFor { server.hits("/click1").isNotEmpty() }
        // The tap opens creative 1's clickthrough URL.
        assertEquals(Uri.parse("${server.baseUrl}/landing1"), opened())
        // The privacy button opens the privacy URL passed in the AdPresentation.
        screen.findViewById<View>(R.id.adn__compositeAdPrivacyButton).performClick()
        assertEquals(Uri.parse("${server.baseUrl}/privacy"), opened())

        // The same countdown click zone closes each creative, so it is looked up once and reused
        // for both closes.
        val close = screen.findViewById<View>(R.id.adn__countdownClickZone)
        // Six seconds of virtual time pass before each close click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        close.performClick()
        // After the first close, the content layout shows an AdView, the image creative.
        waitFor { content.getChildAt(0) is AdView }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        close.performClick()
        // Closing the last creative finishes the activity.
        waitFor { screen.isFinishing }
        assertEquals(1, server.hits("/click1").size)
        assertEquals(1, server.hits("/imp").size)
        // The transition follows the first close; rewarded and dismissed come after the second
        // close.
        assertEquals(
            listOf("loaded", "shown", "impression", "click:mraid", "click:mraid", "transition:success", "rewarded", "dismissed"),
            calls
        )
    }

    @Test
    fun `bad JSON or no known creative fails the load`() {
        // Malformed JSON reports ParsingError.
        ad("{not json").load(10_000)
        waitFor { calls.size == 1 }
        // A presentation whose only creative has type video reports NoCreativeError; calls then
        // holds two entries.
        ad(json(creative("video", "x", 1))).load(10_000)
        waitFor { calls.size == 2 }
        assertEquals(listOf("error:ParsingError", "error:NoCreativeError"), calls)
    }
}
