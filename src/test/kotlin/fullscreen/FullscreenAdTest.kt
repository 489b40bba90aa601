/*
 * Tests the public fullscreen ad API end to end under Robolectric. Each test initializes the SDK
 * against a local ad server and loads rewarded or interstitial ads from its bid responses. It
 * drives VastActivity with virtual time and clicks, then checks the listener events, the VAST
 * pixel hits and the tracking posts. load, show, await and idle wrap the looper pumping that every
 * step needs, and tracked pulls the event names out of the /track bodies. SDK initialization lives
 * in static state, so tearDown resets it by reflection and clears the system properties; later
 * tests then start uninitialized.
 */
package fullscreen

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ad.AdContent
import io.voodoo.adn.sdk.R
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastActivity
import io.voodoo.adn.sdk.open.AdnAd
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.internal.RemoteApiServiceImpl
import stubs.LocalAdServer

/**
 * Fullscreen ads from the public facade: load, show on the VAST screen, the listener, the VAST
 * pixels and the tracking posts, all against the local ad server.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdTest {
    /**
     * A var because one test closes this server and replaces it with one that serves other media
     * bytes.
     */
    private var server = LocalAdServer()
    /**
     * Listener events in arrival order; the assertions compare whole lists.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    private val listener = object : AdnFullscreenAdListener {
        override fun onAdLoaded(ad: AdnAd) { events += "loaded" }
        override fun onAdLoadFailed(ad: AdnAd, error: AdnAdError) { events += "loadFailed $error" }
        override fun onAdShown(ad: AdnAd) { events += "shown" }
        override fun onAdShowFailed(ad: AdnAd, error: AdnAdError) { events += "showFailed $error" }
        override fun onAdImpression(ad: AdnAd) { events += "impression" }
        override fun onAdClicked(ad: AdnAd) { events += "clicked" }
        override fun onAdRewarded(ad: AdnAd) { events += "rewarded" }
        override fun onAdClosed(ad: AdnAd) { events += "closed" }
        override fun onAdExpired(ad: AdnAd) { events += "expired" }
    }

    @Before
    fun setUp() {
        // Both properties are set before the activity is built and the SDK initialized, so both
        // see them.
        System.setProperty("robolectric.createActivityContexts", "true")
        System.setProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY, server.trackingUrl)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdnSdk.initialize(activity, AdnMediationType.NONE) {}
    }

    @After
    fun tearDown() {
        // The server is closed first; the static SDK state and both properties are reset after it.
        server.close()
        forgetInitialization()
        System.clearProperty("robolectric.createActivityContexts")
        System.clearProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY)
    }

    /** The SDK keeps its state for the process: leave it uninitialized, as other tests expect. */
    private fun forgetInitialization() {
        // Reads the static fields by reflection and puts both back to the uninitialized state:
        // initialized set to false and statusFlow set to NOT_INITIALIZED.
        val manager = Class.forName("app.sdk.SdkInitializationManager")
        // get(null) reads the fields as statics, with no instance.
        fun field(name: String) = manager.getDeclaredField(name).apply { isAccessible = true }.get(null)
        (field("initialized") as AtomicBoolean).set(false)
        @Suppress("UNCHECKED_CAST")
        (field("statusFlow") as MutableStateFlow<AdnInitializationStatus>).value = AdnInitializationStatus.NOT_INITIALIZED
    }

    /**
     * With the default 0 ms, this runs the tasks that are due without advancing the clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main thread (and the player's clock, [step] ms a turn) until [done]. */
    private fun await(step: Long = 0, done: () -> Boolean) {
        // At most 1,500 turns, each with a 10 ms real sleep, before the test fails with the events
        // and server URIs for diagnosis.
        repeat(1_500) {
            if (done()) return
            idle(step)
            Thread.sleep(10)
        }
        // Reports the events and every URI the server received, so a timeout shows how far the
        // flow got.
        throw AssertionError("timed out; events $events, server got ${server.hits.map { it.uri }}")
    }

    /**
     * Waits for any new listener event, loaded or loadFailed, so it also serves the failing loads;
     * the ad is returned for show().
     */
    private fun load(
        bidResponse: String = server.bidResponse(),
        ad: AdnFullscreenAd = AdnSdk.getRewardedAdInstance(activity, listener),
    ): AdnFullscreenAd {
        val before = events.size
        ad.load(AdnAdRequest.bidRequest("placement-1", bidResponse))
        await { events.size > before }
        return ad
    }

    /**
     * show() launches VastActivity through the host; the first idle lets the launch happen, and
     * the idle after setup runs the screen's posted work.
     */
    private fun show(ad: AdnFullscreenAd): VastActivity {
        ad.show()
        idle()
        return Robolectric.buildActivity(VastActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            .also { idle() }
    }

    /**
     * With zone true, the click goes to the countdown click zone inside the view; with false, it
     * goes to the view itself.
     */
    private fun VastActivity.click(id: Int, zone: Boolean = true) =
        findViewById<View>(id).let { if (zone) it.findViewById(R.id.adn__countdownClickZone) else it }.performClick()

    /**
     * The first "name" value of each /track body; the !! fails the test if a post carries none.
     */
    private fun tracked() = server.hits("/track").map { Regex("\"name\":\"(\\w+)\"").find(it.body)!!.groupValues[1] }

    @Test
    fun aDestroyedAdStartsNoLoad() {
        val ad = AdnSdk.getRewardedAdInstance(activity, listener)
        ad.load(AdnAdRequest.bidRequest("placement-1", server.bidResponse()))
        ad.destroy()
        repeat(200) { idle(); Thread.sleep(10) }
        assertEquals(emptyList<String>(), events)
        assertEquals(emptyList<Any>(), server.hits("/media.mp4"))
    }

    @Test
    fun loadFailuresGiveTheMappedError() {
        // Non-VAST markup and malformed JSON both give BAD_REQUEST; a load after the static state
        // is reset gives SDK_NOT_INITIALIZED.
        load(server.bidResponse(adm = "<html>not a VAST document</html>"))
        load("{not json")
        forgetInitialization()
        load()
        assertEquals(
            listOf("loadFailed BAD_REQUEST", "loadFailed BAD_REQUEST", "loadFailed SDK_NOT_INITIALIZED"),
            events
        )
    }

    @Test
    fun skipThenCloseReachListenerPixelsAndTracking() {
        val ad = load()
        val screen = show(ad)
        // Tapping the video opens the landing page.
        screen.click(R.id.adn__linearClickThroughView, zone = false)
        assertEquals("${server.baseUrl}/landing", shadowOf(screen).nextStartedActivity.dataString)
        val skip = screen.findViewById<View>(R.id.adn__linearSkipButton).findViewById<View>(R.id.adn__countdownClickZone)
        // At 4 s the skip zone is not clickable yet; after 5 s in total it is.
        idle(4_000)
        assertFalse(skip.isClickable)
        idle(1_000)
        assertTrue(skip.isClickable)
        skip.performClick()
        idle()
        // Skipping swaps the linear renderer for the companion end card.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.adn__companionRenderer).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.adn__linearRenderer).visibility)
        await { server.hits("/pixel/companion-view").isNotEmpty() }
        // Showing the end card launched nothing.
        assertNull(shadowOf(screen).nextStartedActivity)
        // the end card's click-through opens its page; after the video's click it sends no click pixel
        screen.findViewById<ViewGroup>(R.id.adn__companionContentLayout).getChildAt(0).performClick()
        idle()
        assertEquals("${server.baseUrl}/landing", shadowOf(screen).nextStartedActivity.dataString)
        idle(5_000)
        screen.click(R.id.adn__companionCloseButton)
        // The tracking posts arrive off the main thread, so this waits until all six have been
        // received as well as the close event.
        await { "closed" in events && tracked().size == 6 }

        // Both taps report clicked; rewarded and impression come between the two clicks.
        assertEquals(listOf("loaded", "shown", "clicked", "rewarded", "impression", "clicked", "closed"), events)
        assertTrue(screen.isFinishing)
        assertFalse(ad.canShow())
        // Sorted because the posts may reach the server in any order.
        assertEquals(listOf("ad_click", "ad_click", "ad_close", "ad_loaded", "ad_shown", "ad_transition"), tracked().sorted())
        assertTrue(server.hits("/track").all { "\"bid_id\":\"bid-1\"" in it.body && "\"bpeextra\":\"extra-1\"" in it.body && "\"format\":\"rewarded\"" in it.body })
        // the request id of the pixel macros is filled in
        assertEquals(1, server.hits("/pixel/click").count { Regex("rid=[0-9a-f-]{36}$").containsMatchIn(it.uri) })
        assertEquals(1, server.hits("/pixel/impression").size)
        assertEquals(1, server.hits("/pixel/close").size)
        assertEquals(emptyList<Any>(), server.hits("/pixel/companion-click"))
    }

    @Test
    fun completionRewardsAndAPlaybackErrorSendsTheErrorPixel() {
        val interstitial = load(ad = AdnSdk.getInterstitialAdInstance(activity, listener))
        show(interstitial)
        // Steps of 100 ms let the video play to its end, so the complete pixel fires.
        await(step = 100) { "impression" in events }
        assertEquals(listOf("loaded", "shown", "impression"), events) // an interstitial is not rewarded
        // Exactly one complete pixel, with these query values.
        assertEquals("/pixel/complete?cid=creative-1&d=10", server.hits("/pixel/complete").single().uri)
        interstitial.destroy()

        events.clear()
        // Closes the server and starts a new one whose 1,024 media bytes the player fails on, then
        // points tracking at it.
        server.close()
        server = LocalAdServer(media = ByteArray(1024))
        System.setProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY, server.trackingUrl)
        show(load())
        await(step = 10) { server.hits("/pixel/error").isNotEmpty() && "impression" in events }
        // The error pixel carries code 400 and a request id.
        assertTrue(server.hits("/pixel/error").single().uri.startsWith("/pixel/error?code=400&rid="))
        // Failed playback gives no reward.
        assertFalse("rewarded" in events)
    }

    @Test
    fun showBeforeLoadFailsAndALoadedAdExpires() {
        val ad = AdnSdk.getRewardedAdInstance(activity, listener)
        ad.show()
        // No looper turn is needed: the show failure is reported synchronously.
        assertEquals(listOf("showFailed INTERNAL_ERROR"), events)

        load(ad = ad)
        // One second before EXPIRY_MS the ad is still valid; at EXPIRY_MS it has expired, is
        // reported once as expired and can no longer be shown.
        idle(AdnFullscreenAdImpl.EXPIRY_MS - 1_000)
        assertFalse(ad.isExpired())
        idle(1_000)
        assertTrue(ad.isExpired())
        assertFalse(ad.canShow())
        ad.show()
        assertEquals(listOf("showFailed INTERNAL_ERROR", "loaded", "expired", "showFailed INTERNAL_ERROR"), events)
    }

    @Test
    fun internalCallbacksMapToThePublicListener() {
        // Builds the implementation directly so that its internal callbacks can be called one by
        // one.
        val ad = AdnFullscreenAdImpl(activity, AdnAdPlacement.INTERSTITIAL)
        ad.setListener(listener)
        ad.onLoadTimeout()
        ad.onError("VastNoAd")
        ad.onShowError(AdContent.VAST_MAIN, "VideoError") // an asset error while showing is only tracked
        ad.onShowError(null, null)
        ad.onAdRewarded() // an interstitial gives no reward
        ad.onDismissed()
        // Of the six calls, only four reach the listener: the timeout, the load error, the show
        // error without content and the dismissal, which is reported as closed.
        assertEquals(listOf("loadFailed TIMEOUT", "loadFailed INTERNAL_ERROR", "showFailed INTERNAL_ERROR", "closed"), events)
    }
}
