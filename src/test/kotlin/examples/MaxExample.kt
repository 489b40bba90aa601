/*
 * Plays the MAX mediation SDK's side against AdnMediationAdapter under Robolectric and prints what
 * comes back. MaxParams implements the three parameter interfaces that MAX passes to an adapter.
 * maxListener builds one dynamic proxy that implements all four listener types and reports each
 * call as a string. watchAd performs the user's taps on the VAST screen, and runUntil pumps the
 * main looper until a condition holds. The run test initializes the adapter, collects signals,
 * then loads and shows an interstitial and a rewarded ad from the local server's bid responses; it
 * prints every listener call and the paths the server received.
 */
package examples

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters
import com.applovin.mediation.adapters.AdnMediationAdapter
import com.applovin.sdk.AppLovinSdk
import io.voodoo.adn.sdk.R
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastActivity
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.LocalAdServer

/** The parameters that MAX hands to an adapter: ad format, bid response, placement, consent flags, reward. */
class MaxParams(
    private val format: MaxAdFormat? = null,
    private val bid: String? = null,
    private val placement: String = "placement-1",
    private val consent: Boolean? = null,
    private val ageRestricted: Boolean? = null,
    private val reward: Bundle = Bundle().apply { putInt("amount", 10); putString("currency", "coins") },
) : MaxAdapterInitializationParameters, MaxAdapterSignalCollectionParameters, MaxAdapterResponseParameters {
    override fun getAdFormat() = format
    override fun getBidResponse() = bid
    override fun getThirdPartyAdPlacementId() = placement
    override fun getBidExpirationMillis() = -1L
    override fun hasUserConsent() = consent
    override fun isAgeRestrictedUser() = ageRestricted
    override fun isDoNotSell(): Boolean? = null
    override fun getConsentString(): String? = null
    override fun isTesting() = false
    override fun getAdUnitId() = "ad-unit-1"
    override fun getLocalExtraParameters() = emptyMap<String, Any>()
    // The server parameters carry the reward bundle, by default an amount of 10 in the currency
    // "coins".
    override fun getServerParameters() = reward
    override fun getCustomParameters() = Bundle()
}

/** A MAX listener (completion, signal, interstitial, rewarded) that hands each call on as "name(args)". */
@Suppress("UNCHECKED_CAST")
fun <T> maxListener(onCall: (String) -> Unit): T = Proxy.newProxyInstance(
    MaxParams::class.java.classLoader,
    arrayOf(MaxAdapter.OnCompletionListener::class.java, MaxSignalCollectionListener::class.java,
        MaxInterstitialAdapterListener::class.java, MaxRewardedAdapterListener::class.java),
) { proxy, method, args ->
    when (method.name) {
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args[0]
        "toString" -> "MaxListener"
        else -> onCall("${method.name}(${args.orEmpty().joinToString()})").let { null }
    }
} as T

/** The user's part of a shown ad: the ad screen opens, the user skips the video, taps the end card and closes it. */
fun watchAd(activity: Activity) {
    val looper = shadowOf(Looper.getMainLooper())
    // Runs pending main-thread work so that the adapter's show has started VastActivity.
    looper.idle()
    // Builds the VAST screen from the intent the host activity started; taking the intent leaves
    // the queue empty for the next ad.
    val screen = Robolectric.buildActivity(VastActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    // Five seconds of virtual time pass before the skip zone is clicked; FullscreenAdTest finds
    // that zone clickable only after 5 s.
    looper.idleFor(Duration.ofSeconds(5))
    screen.findViewById<View>(R.id.adn__linearSkipButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
    looper.idleFor(Duration.ofSeconds(5))
    // Taps the end card, the first child of the companion content layout.
    screen.findViewById<ViewGroup>(R.id.adn__companionContentLayout).getChildAt(0).performClick()
    screen.findViewById<View>(R.id.adn__companionCloseButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
}

/** Runs the main looper until [done] (callbacks come from coroutines on the main and IO threads). */
fun runUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
    // The limit is wall-clock time; the looper's virtual clock is not advanced here.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException with "timed out" once the limit has passed while the
        // condition is still false.
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle() runs only the tasks that are already due and does not move the clock, so delayed
        // callbacks do not fire here.
        shadowOf(Looper.getMainLooper()).idle()
        // The real sleep gives the IO-thread coroutines time to post their results.
        Thread.sleep(10)
    }
}

// The MAX example: does the MAX SDK's part (an AppLovinSdk, the adapter, its parameters and listeners)
// and prints what the listeners receive; stubs/ serves the VAST and media of the bid responses.
// Run: mvn -B -q test -Dtest=MaxExample
@RunWith(RobolectricTestRunner::class)
class MaxExample {
    /**
     * A copy-on-write list, because listener calls may arrive off the main thread while runUntil
     * reads the list.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * T is inferred from the listener parameter of each adapter method, so one proxy factory
     * serves every call site.
     */
    private fun <T> printing(): T = maxListener { println("MAX got $it"); events += it }
    /**
     * Matches by prefix because each recorded call carries its arguments, e.g.
     * "onCompletion(...)".
     */
    private fun waitFor(event: String) = runUntil { events.any { it.startsWith(event) } }

    @Test
    fun run() = LocalAdServer().use { server ->
        System.setProperty("adn.tracking.endpoint", server.trackingUrl)
        System.setProperty("robolectric.createActivityContexts", "true")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The adapter is built around the AppLovinSdk instance for this activity.
        val adapter = AdnMediationAdapter(AppLovinSdk.getInstance(activity))
        println("adapter ${adapter.adapterVersion}, SDK ${adapter.sdkVersion}")

        // The first initialize, with consent flags, is awaited; the second, without them, is not,
        // and whatever its listener receives is only printed.
        adapter.initialize(MaxParams(consent = true, ageRestricted = false), activity, printing())
        waitFor("onCompletion")
        adapter.initialize(MaxParams(), activity, printing())

        adapter.collectSignal(MaxParams(MaxAdFormat.INTERSTITIAL), activity, printing())
        waitFor("onSignalCollected")
        // Banner signal collection is not awaited; whatever the listener gets is printed.
        adapter.collectSignal(MaxParams(MaxAdFormat.BANNER), activity, printing())

        // A show with nothing loaded; the listener's answer is printed.
        adapter.showInterstitialAd(MaxParams(), activity, printing())

        // Each load takes a new bid response from the server.
        adapter.loadInterstitialAd(MaxParams(bid = server.bidResponse()), activity, printing())
        waitFor("onInterstitialAdLoad")
        adapter.showInterstitialAd(MaxParams(), activity, printing())
        // The ad screen goes through skip, end-card tap and close before the hidden callback is
        // awaited.
        watchAd(activity)
        waitFor("onInterstitialAdHidden")

        adapter.loadRewardedAd(MaxParams(bid = server.bidResponse()), activity, printing())
        waitFor("onRewardedAdLoad")
        adapter.showRewardedAd(MaxParams(), activity, printing())
        watchAd(activity)
        waitFor("onRewardedAdHidden")

        adapter.onDestroy()
        // Lists every request the server received, as method and path.
        println("local server got: ${server.hits.map { "${it.method} ${it.path}" }}")
    }
}
