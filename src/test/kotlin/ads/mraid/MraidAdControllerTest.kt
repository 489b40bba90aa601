package ads.mraid

import ad.model.AdFormat
import ad.mraid.metrics.MraidCommand
import ad.mraid.metrics.MraidWebView
import ads.mraid.PageWebViewShadow.Companion.request
import android.net.Uri
import android.os.Looper
import android.view.View
import java.time.Duration
import app.ad.AdResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import model.Orientation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageWebViewShadow::class])
class MraidAdControllerTest {
    /**
     * Coroutines on the Main dispatcher run on the main looper, so the loads and the event
     * collection advance only when the test idles that looper.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * The Interstitial format is what makes the page get placement type 'interstitial' and what
     * makes a resize command an error.
     */
    private val controller = MraidAdControllerImpl(RuntimeEnvironment.getApplication(), AdFormat.Interstitial)
    private val events = mutableListOf<AdEvent>()
    /**
     * Stays null until the launched load returns, and also while a wrapper page has not yet
     * reported success or failure.
     */
    private var result: AdResult<Unit, String>? = null
    /**
     * Read on every use, so after a second load it names the new web view, the container's first
     * child.
     */
    private val webView get() = controller.view.getChildAt(0) as MraidWebView
    /**
     * The list is shared by every shadow instance and every test, so it must be cleared in setUp.
     */
    private val scripts = PageWebViewShadow.scripts

    @Before
    fun collect() {
        scripts.clear()
        // Idling right after launchIn starts the collector before the test loads anything.
        controller.events.onEach { events += it }.launchIn(scope)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Loads the page into a 320 x 480 container. */
    private fun load(html: String) {
        // The load runs on the main looper; the idle below runs it up to the point where it waits
        // for the page.
        scope.launch { result = controller.load(html, AttachMode.None) }
        idle()
        // An exact 320 x 480 measure and layout gives the view the size that the page gets back as
        // setMetrics(0,0,320,480).
        controller.view.measure(exactly(320), exactly(480))
        controller.view.layout(0, 0, 320, 480)
        // 400 ms is past the shadow's 300 ms delay, so onPageFinished fires and the controller
        // sends its setup scripts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun page(url: String) {
        // The controller reads commands from URLs the page navigates to, so offering the URL to
        // the client stands in for the page calling MRAID.
        webView.getWebClient().shouldOverrideUrlLoading(webView, request(url))
        idle()
    }

    /**
     * Returns the text after "notifyErrorEvent(" in the last script, for example "\"Not
     * Implemented yet\",'playVideo')". It returns "none" when the last script sent no error.
     */
    private fun lastError() = scripts.last().substringAfter("notifyErrorEvent(", "none")

    @Test
    fun `the page gets mraid js, ready state, viewable and size, and its commands act`() {
        load("<html><body>ad</body></html>")
        assertEquals(AdResult.Success<Unit, String>(Unit), result)
        // The controller puts the mraid.js script tag before the ad's own HTML.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.startsWith("<script src=\"mraid.js\">"))
        // The controller answers the page's request for mraid.js with its own script.
        val asset = webView.getWebClient().shouldInterceptRequest(webView, request("https://cdn.test/mraid.js"))
        assertTrue(asset!!.data.bufferedReader().readText().contains("bridge.notifyReadyEvent"))
        val setUp = scripts.joinToString("\n")
        for (call in listOf("setPlacementType('interstitial')", "setIsViewable(true)", "setMetrics(0,0,320,480)")) {
            assertTrue(call, setUp.contains(call))
        }
        // The page has to be in the default state before it hears that MRAID is ready.
        assertTrue(setUp.indexOf("setState('default')") < setUp.indexOf("notifyReadyEvent()"))

        controller.show()
        idle()
        // Only show() sends the impression; loading sends no event.
        assertEquals(listOf(AdEvent.Impression), events)
        page("mraid://open?url=https%3A%2F%2Fexample.test")
        assertEquals(AdEvent.ClickThrough, events.last())
        page("mraid://resize?width=50&height=50&offsetX=0&offsetY=0")
        // The refusal goes back to the page as an error event naming the command.
        assertEquals("\"Not allowed to resize from an interstitial ad\",'resize')", lastError())
        webView.visibility = View.INVISIBLE
        page("mraid://open?url=https%3A%2F%2Fexample.test")
        // While the web view is invisible, an open command is refused with an error and gives no
        // click.
        assertTrue(lastError().contains("not visible to the user\",'open'"))
        page("mraid://close")
        page("mraid://close")
        // The second close adds no event, and the open made while invisible added none, so there
        // is exactly one of each.
        assertEquals(listOf(AdEvent.Impression, AdEvent.ClickThrough, AdEvent.Dismiss), events)
    }

    @Test
    fun `a second load replaces the first page`() {
        load("<html>1</html>")
        val first = webView
        load("<html>2</html>")
        assertEquals(1, controller.view.childCount)
        // The replaced web view is destroyed, not only removed from the container.
        assertTrue(first !== webView && shadowOf(first).wasDestroyCalled())
    }

    @Test
    fun `a page whose wrapper fails is not shown`() {
        load("<script src=\"mraid.js\"></script><a href=\"adn://wrapper-success\">")
        assertNull(result)
        page("adn://wrapper-error")
        // The wrapper's error URL ends the waiting load with the failure "HtmlWrapperError".
        assertEquals(AdResult.Failure<Unit, String>("HtmlWrapperError"), result)
        controller.show()
        idle()
        assertTrue(events.isEmpty())
        // A failed page is never told it is ready, and show() sends no impression for it.
        assertTrue(scripts.none { it.contains("notifyReadyEvent") })
    }

    @Test
    fun `unsupported commands are refused or ignored, bad ones dropped`() {
        load("<html></html>")
        controller.show()
        idle()
        // Clearing here leaves only the scripts that the commands below cause.
        scripts.clear()
        page("mraid://expand")
        page("mraid://resize?width=-1&height=5&offsetX=0&offsetY=0")
        // expand is ignored and a resize with a negative width is dropped, so neither sends any
        // script to the page.
        assertTrue(scripts.isEmpty())
        page("mraid://playVideo?uri=https%3A%2F%2Fv.test%2Fa.mp4")
        assertEquals("\"Not Implemented yet\",'playVideo')", lastError())
        page("mraid://setOrientationProperties?allowOrientationChange=true&forceOrientation=landscape")
        assertEquals("\"Not Implemented yet\",'setOrientationProperties')", lastError())
        // None of the refused commands adds an event.
        assertEquals(listOf(AdEvent.Impression), events)
        assertEquals(
            MraidCommand.SetOrientationProperties(false, Orientation.None),
            MraidCommand.parse(Uri.parse("mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=none"))
        )
        // A flag that is not "true" or "false" makes the whole command unparseable, giving null.
        assertNull(MraidCommand.parse(Uri.parse("mraid://setOrientationProperties?allowOrientationChange=yes&forceOrientation=none")))
    }
}
