/*
 * Shows a VAST ad through VastActivity.showAd and checks the screen it builds: where
 * AdLayoutConfig places the controls, the end card after completion, forced skip, mute, and
 * click-throughs. A JDK HttpServer on a free local port serves the end card image and records
 * every requested path in hits, so the tests can check that pixels fire. show() runs showAd for a
 * host activity, then builds a real VastActivity from the intent that showAd started; events
 * collects every ControllerEvent reported. Image loads and pixels complete on other threads, so
 * awaitEndCard and awaitHit poll with short sleeps while they idle the main looper.
 */
package vast

import ad.display.AdLayoutConfig
import ad.display.CloseButtonType
import ad.display.DelayOption
import ad.display.LearnMoreButtonConfig
import ad.display.ProgressbarConfig
import ad.display.SkipButtonBase
import ad.display.SkipButtonConfig
import ad.display.SkipPosition
import ad.playback.VideoAdPlayer
import adn.util.AppContextHolder
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ad.AdContent
import app.ad.AdFormat
import app.ad.AdPresentation
import app.ad.TaskState
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.sun.net.httpserver.HttpServer
import io.voodoo.adn.sdk.R
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.ControllerEvent
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastActivity
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRendererImpl
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.VastAdConfig
import model.CompanionResource
import model.Creative
import model.TrackingEvent
import model.VastAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The VAST screen as the ad shows it: VastActivity.showAd with a loaded ad and its layout.
 */
@RunWith(RobolectricTestRunner::class)
class VastActivityTest {
    private val events = mutableListOf<ControllerEvent>()
    /**
     * The server's handler thread appends while the test thread reads, hence a copy-on-write list.
     */
    private val hits = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    private lateinit var activity: VastActivity

    @Before
    fun startServer() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication())
        // The end card bytes are a real drawable from the SDK's resources, so the companion
        // renderer gets an image it can decode.
        val image = RuntimeEnvironment.getApplication().resources.openRawResource(R.drawable.adn__ic_info).readBytes()
        // Port 0 lets the system pick a free port; url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") {
                hits += it.requestURI.path
                val body = if (it.requestURI.path == "/endcard.png") image else ByteArray(0)
                // HttpServer takes -1 to mean no body and any other value as the exact byte count,
                // so empty pixel replies send -1.
                it.sendResponseHeaders(200, body.size.toLong().takeIf { n -> n > 0 } ?: -1)
                it.responseBody.use { out -> out.write(body) }
            }
            start()
        }
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * The linear creative clicks through to /landing. The companion is an image end card at
     * /endcard.png whose landing page, click pixel and creativeView pixel all point at the local
     * server; takeIf with listOfNotNull drops it when withCompanion is false.
     */
    private fun ad(withCompanion: Boolean = true) = VastAd(
        id = "ad", impressionUrls = emptyList(), errorUrls = emptyList(),
        creatives = listOfNotNull(
            Creative.Linear("linear", 10_000, emptyList(), emptyList(), url("/landing"), emptyList()),
            Creative.Companion(
                "endcard", 320, 480, CompanionResource.Image(url("/endcard.png"), "image/png"),
                url("/endcard-landing"), listOf(url("/endcard-click")), listOf(TrackingEvent("creativeView", url("/endcard-view")))
            ).takeIf { withCompanion },
        ),
    )

    private fun show(layout: AdLayoutConfig = AdLayoutConfig(), ad: VastAd = ad()): VastActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The layout reaches VastActivityConfig through an AdPresentation, while the built ad goes
        // to showAd on its own.
        val config = VastAdConfig.from(AdPresentation(AdnAdPlacement.REWARDED, "<VAST/>", AdFormat.VAST, layout))
        // showAd runs in a Main-dispatched coroutine; idling the looper lets it start its intent,
        // which Robolectric only records on the host.
        CoroutineScope(Dispatchers.Main).launch { VastActivity.showAd(host, ad, config, null) { events += it } }
        idle()
        // The recorded intent builds the VastActivity under test, so it receives whatever showAd
        // put into it; a second show replaces activity, which view() reads.
        activity = Robolectric.buildActivity(VastActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        return activity
    }

    /**
     * idleFor moves the main looper's clock ahead by ms and runs everything that has come due, so
     * delayed posts also fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the end card's image arrive from the local server. */
    private fun awaitEndCard() {
        val companion = view<CompanionRendererImpl>(R.id.adn__companionRenderer)
        // Up to 200 rounds of 20 ms, about 4 s; unlike awaitHit it returns quietly on timeout,
        // leaving the asserts that follow to fail.
        repeat(200) {
            if (companion.state == TaskState.SUCCESS) return
            Thread.sleep(20)
            idle()
        }
    }

    /** Lets a pixel reach the local server. */
    private fun awaitHit(path: String) {
        repeat(200) {
            if (path in hits) return
            Thread.sleep(20)
            idle()
        }
        // The message lists every path seen, to show what arrived instead.
        throw AssertionError("$path never requested: $hits")
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun params(id: Int) = view<View>(id).layoutParams as ConstraintLayout.LayoutParams

    private fun finishVideo() {
        val renderer = view<View>(R.id.adn__linearRenderer)
        // Playback is ended by reaching through two private fields, player and then
        // playerListener, without playing any media; renaming either field breaks this at run
        // time.
        val player = renderer.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(renderer) as VideoAdPlayer
        val listener = player.javaClass.getDeclaredField("playerListener").apply { isAccessible = true }.get(player) as Player.Listener
        // The tests below expect this state to produce ControllerEvent.Complete.
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        idle()
    }

    @Test
    fun laysOutTheControlsAsTheConfigSays() {
        show(
            AdLayoutConfig(
                backgroundColor = Color.BLUE,
                skipButton = SkipButtonConfig(SkipPosition.TOP_LEFT, null, null, CloseButtonType.COUNTDOWN_WITH_CLOSE, DelayOption.DELAY_5, null, true),
                muteButton = SkipButtonBase(SkipPosition.BOTTOM_RIGHT, null, null),
                learnMoreButton = LearnMoreButtonConfig(SkipPosition.BOTTOM_LEFT, null, Color.RED, Color.WHITE, true),
                progressbar = ProgressbarConfig(Color.GREEN, false),
            )
        )
        assertTrue(view<StyledPlayerView>(R.id.adn__linearVideoView).player != null)
        assertEquals(Color.BLUE, (view<View>(R.id.adn__vastLayout).background as ColorDrawable).color)
        // skip: top-left, counting down from 5 s, not clickable yet
        assertEquals(View.VISIBLE, view<View>(R.id.adn__linearSkipButton).visibility)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.adn__linearSkipButton).startToStart)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.adn__linearSkipButton).topToTop)
        val skip = view<View>(R.id.adn__linearSkipButton)
        assertEquals("5", skip.findViewById<TextView>(R.id.adn__countdownButtonText).text.toString())
        assertFalse(skip.findViewById<View>(R.id.adn__countdownClickZone).isClickable)
        // mute bottom-right, privacy top-left by default, call-to-action bottom-left, no progress bar
        assertEquals(View.VISIBLE, view<View>(R.id.adn__linearMuteButton).visibility)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.adn__linearMuteButton).endToEnd)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.adn__linearMuteButton).bottomToBottom)
        assertEquals(View.VISIBLE, view<View>(R.id.adn__linearPrivacyButton).visibility)
        val cta = view<TextView>(R.id.adn__ctaButton)
        assertEquals(View.VISIBLE, cta.visibility)
        // The config sets no label, so "Learn more" must come from the SDK's default text.
        assertEquals("Learn more", cta.text.toString())
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.adn__ctaButton).startToStart)
        assertEquals(View.GONE, view<View>(R.id.adn__linearProgressBar).visibility)

        // with no mute button, call-to-action or skip configured off, they stay hidden
        show(
            AdLayoutConfig(
                skipButton = SkipButtonConfig(null, null, null, null, null, null, false),
                learnMoreButton = LearnMoreButtonConfig(null, null, null, null, false),
            )
        )
        assertEquals(View.GONE, view<View>(R.id.adn__linearSkipButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.adn__linearMuteButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.adn__ctaButton).visibility)
        // The progress bar, switched off in the first layout, shows with the default progressbar
        // config.
        assertEquals(View.VISIBLE, view<View>(R.id.adn__linearProgressBar).visibility)
    }

    @Test
    fun completionShowsTheEndCardWithoutASkip() {
        show()
        // The end card must be loaded before completion, so that the AdTransition checked below
        // reports SUCCESS.
        awaitEndCard()
        finishVideo()
        assertTrue(events.contains(ControllerEvent.Complete))
        assertTrue(events.contains(ControllerEvent.AdTransition(true, TaskState.SUCCESS)))
        assertEquals(View.VISIBLE, view<View>(R.id.adn__companionRenderer).visibility)
        // The creativeView pixel arrives at the server asynchronously once the end card shows.
        awaitHit("/endcard-view")

        // the end card's click-through opens its page and sends its click pixel
        view<ViewGroup>(R.id.adn__companionContentLayout).getChildAt(0).performClick()
        idle()
        // Robolectric records the started activity instead of opening a browser; its data must be
        // the companion's landing URL.
        assertEquals(url("/endcard-landing"), shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(events.contains(ControllerEvent.ClickThrough(AdContent.VAST_COMPANION)))
        awaitHit("/endcard-click")
    }

    @Test
    fun forcedSkipHoldsTheEndCardOnlyWhileTheSkipButtonShows() {
        show(AdLayoutConfig(forceSkip = true))
        awaitEndCard()
        finishVideo()
        assertTrue(events.contains(ControllerEvent.Complete))
        // With forceSkip and the default skip button showing, completion must leave the end card
        // hidden.
        assertEquals(View.GONE, view<View>(R.id.adn__companionRenderer).visibility)

        // Same ad with the skip button switched off: the end card now appears, and its own close
        // button has to be used.
        show(AdLayoutConfig(forceSkip = true, skipButton = SkipButtonConfig(null, null, null, null, null, null, false)))
        awaitEndCard()
        finishVideo()
        assertEquals(View.VISIBLE, view<View>(R.id.adn__companionRenderer).visibility)
        // Five seconds of looper time must pass before the close button's click zone accepts the
        // click.
        idle(5_000)
        view<View>(R.id.adn__companionCloseButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
        idle()
        assertEquals(ControllerEvent.Dismiss, events.last())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun muteTogglesTheSoundAndClicksOpenTheirPages() {
        show(AdLayoutConfig(muteButton = SkipButtonBase(null, null, null)), ad(withCompanion = false))
        val video = view<StyledPlayerView>(R.id.adn__linearVideoView)
        val mute = view<View>(R.id.adn__linearMuteButton)
        // Volume starts at 1 and each click flips it between 0 and 1, with the icon showing the
        // state just entered.
        assertEquals(1f, video.player!!.volume)
        mute.performClick()
        assertEquals(0f, video.player!!.volume)
        assertEquals(R.drawable.adn__ic_mute, shadowOf((mute as ImageView).drawable).createdFromResId)
        mute.performClick()
        assertEquals(1f, video.player!!.volume)
        assertEquals(R.drawable.adn__ic_unmute, shadowOf(mute.drawable).createdFromResId)

        view<View>(R.id.adn__linearPrivacyButton).performClick()
        assertEquals("https://www.adnetwork.example/privacy", shadowOf(activity).nextStartedActivity.dataString)

        // A click on the video surface must open the linear creative's click-through and report it
        // as a VAST_MAIN ClickThrough.
        view<View>(R.id.adn__linearClickThroughView).performClick()
        idle()
        assertEquals(url("/landing"), shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(events.any { it is ControllerEvent.ClickThrough && it.assetType == AdContent.VAST_MAIN })

        // A mute set before the first load holds for the new player.
        val mutedView = StyledPlayerView(activity)
        // isMuted is set before load(null) creates the player, and the volume check shows that the
        // flag carries into that player.
        val muted = VideoAdPlayer(activity, mutedView).apply { isMuted = true; load(null) }
        assertEquals(0f, mutedView.player!!.volume)
        muted.destroy()
    }
}
