package examples

import android.app.Activity
import android.os.Looper
import android.view.View
import io.voodoo.adn.sdk.R
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastActivity
import io.voodoo.adn.sdk.open.AdnAd
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk
import java.net.URL
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.internal.RemoteApiServiceImpl
import stubs.LocalAdServer

// The SDK example: does an app's part (an Activity, initialize, a bid token, a rewarded ad loaded
// from a bid response and shown, skipped and closed as a user would) and prints every listener
// event, then the VAST pixels and tracking posts that reached stubs/server/LocalAdServer (the
// stand-in for the exchange, the ad server and the tracking endpoint).
// Run: mvn -B -q test -Dtest=SdkExample
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    private val events = mutableListOf<String>()

    private fun event(text: String) {
        println("listener: $text")
        events += text
    }

    private val listener = object : AdnFullscreenAdListener {
        override fun onAdLoaded(ad: AdnAd) = event("onAdLoaded")
        override fun onAdLoadFailed(ad: AdnAd, error: AdnAdError) = event("onAdLoadFailed $error")
        override fun onAdShown(ad: AdnAd) = event("onAdShown")
        override fun onAdShowFailed(ad: AdnAd, error: AdnAdError) = event("onAdShowFailed $error")
        override fun onAdImpression(ad: AdnAd) = event("onAdImpression")
        override fun onAdClicked(ad: AdnAd) = event("onAdClicked")
        override fun onAdRewarded(ad: AdnAd) = event("onAdRewarded")
        override fun onAdClosed(ad: AdnAd) = event("onAdClosed")
        override fun onAdExpired(ad: AdnAd) = event("onAdExpired")
    }

    /** Runs the main thread until [name] was reported (the network runs on other threads). */
    private fun awaitEvent(name: String) {
        repeat(1_000) {
            if (events.any { it.startsWith(name) }) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("no $name after $events")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun run() = LocalAdServer().use { server ->
        System.setProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY, server.trackingUrl)
        // an activity context with a display, as on a device
        System.setProperty("robolectric.createActivityContexts", "true")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AdnSdk.initialize(activity, AdnMediationType.NONE) { println("initialize: $it") }
        val token = LinkedBlockingQueue<String>()
        AdnSdk.getMisaDex(AdnAdPlacement.REWARDED) { token.put(it) }
        println("bid token: ${token.poll(10, TimeUnit.SECONDS)}")

        // the exchange's answer, as the mediation layer receives it
        val bidResponse = URL("${server.baseUrl}/bid").readText()
        val ad = AdnSdk.getRewardedAdInstance(activity, listener)
        ad.load(AdnAdRequest.bidRequest("rewarded-1", bidResponse))
        awaitEvent("onAdLoaded")
        println("canShow: ${ad.canShow()}, isExpired: ${ad.isExpired()}")

        ad.show()
        idle(0)
        val screen = Robolectric.buildActivity(VastActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle(0)
        // the user taps the video, comes back, waits for the skip button and skips
        screen.findViewById<View>(R.id.adn__linearClickThroughView).performClick()
        println("opened: ${shadowOf(screen).nextStartedActivity?.dataString}")
        idle(5_000)
        screen.findViewById<View>(R.id.adn__linearSkipButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
        idle(0)
        // the end card: wait for its close button, then close
        idle(5_000)
        screen.findViewById<View>(R.id.adn__companionCloseButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
        awaitEvent("onAdClosed")
        ad.destroy()

        Thread.sleep(500)
        server.hits.forEach { hit ->
            val names = Regex("\"name\":\"(\\w+)\"").findAll(hit.body).map { it.groupValues[1] }.toList()
            println("server got: ${hit.method} ${hit.uri}${if (names.isEmpty()) "" else " $names"}")
        }
    }
}
