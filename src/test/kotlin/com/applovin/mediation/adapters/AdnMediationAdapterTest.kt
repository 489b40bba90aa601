/*
 * Robolectric tests of the AppLovin MAX adapter against a local ad server. Each test builds an
 * activity and points the SDK's tracking at the server through a system property. Calls to the
 * adapter go through recording listeners, which write each callback as a string into events. Tests
 * wait for a callback by its name prefix, then check the exact callback order. After each test,
 * the adapter's and the SDK's static initialization state is reset through reflection, because
 * both outlive a single test.
 */
package com.applovin.mediation.adapters

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.sdk.AppLovinSdk
import examples.MaxParams
import examples.maxListener
import examples.runUntil
import examples.watchAd
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.LocalAdServer

@RunWith(RobolectricTestRunner::class)
class AdnMediationAdapterTest {
    private val server = LocalAdServer()
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    private lateinit var adapter: AdnMediationAdapter

    /**
     * maxListener makes a listener of whatever interface T the call needs; every callback is added
     * to events as text such as "onInterstitialAdLoaded()".
     */
    private fun <T> recording(): T = maxListener { events += it }
    /**
     * Matches by prefix, so a wait for "onInterstitialAdLoad" ends on either a load success or a
     * load failure.
     */
    private fun waitFor(event: String) = runUntil { events.any { it.startsWith(event) } }

    @Before
    fun setUp() {
        // Tracking requests from the SDK go to the local server instead of the real endpoint.
        System.setProperty("adn.tracking.endpoint", server.trackingUrl)
        // This property is cleared in tearDown so it does not carry over to other tests.
        System.setProperty("robolectric.createActivityContexts", "true")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        adapter = AdnMediationAdapter(AppLovinSdk.getInstance(activity))
    }

    /** The adapter and the SDK keep their state for the process: leave both uninitialized, as other tests expect. */
    @After
    fun tearDown() {
        server.close()
        System.clearProperty("robolectric.createActivityContexts")
        // Reads a static field by reflection; the fields are private and held for the whole
        // process.
        fun field(owner: String, name: String) = Class.forName(owner).getDeclaredField(name).apply { isAccessible = true }.get(null)
        (field(AdnMediationAdapter::class.java.name, "INITIALIZED") as AtomicBoolean).set(false)
        (field("app.sdk.SdkInitializationManager", "initialized") as AtomicBoolean).set(false)
        @Suppress("UNCHECKED_CAST")
        (field("app.sdk.SdkInitializationManager", "statusFlow") as MutableStateFlow<AdnInitializationStatus>).value =
            AdnInitializationStatus.NOT_INITIALIZED
    }

    private fun initialize() {
        adapter.initialize(MaxParams(), activity, recording())
        // The tests that load or collect signals need initialization to have finished.
        waitFor("onCompletion")
    }

    @Test
    fun initializeReportsSuccessThenTheStoredStatus() {
        initialize()
        adapter.initialize(MaxParams(), activity, recording())
        // The second call reports the stored result instead of initializing again.
        assertEquals(listOf("onCompletion(INITIALIZED_SUCCESS, null)", "onCompletion(INITIALIZED_SUCCESS, null)"), events)
    }

    @Test
    fun collectSignalGivesATokenForFullscreenFormatsOnly() {
        initialize()
        events.clear()
        adapter.collectSignal(MaxParams(MaxAdFormat.BANNER), activity, recording())
        // A banner fails at once with no wait, since only fullscreen formats get a token.
        assertEquals(listOf("onSignalCollectionFailed(Signal collection failed: not implemented Ad format)"), events)
        for (format in listOf(MaxAdFormat.INTERSTITIAL, MaxAdFormat.REWARDED)) {
            events.clear()
            adapter.collectSignal(MaxParams(format), activity, recording())
            waitFor("onSignalCollected")
            // A collected token is more than 20 characters; an empty one would fail here.
            assertTrue(events.single(), events.single().length > "onSignalCollected()".length + 20)
        }
    }

    @Test
    fun interstitialLoadsAndShows() {
        initialize()
        adapter.loadInterstitialAd(MaxParams(bid = server.bidResponse()), activity, recording())
        waitFor("onInterstitialAdLoad")
        assertEquals("onInterstitialAdLoaded()", events.last())
        events.clear()
        adapter.showInterstitialAd(MaxParams(), activity, recording())
        watchAd(activity)
        waitFor("onInterstitialAdHidden")
        // watchAd drives the shown ad, and the callbacks come in this order: displayed, clicked,
        // hidden.
        assertEquals(listOf("onInterstitialAdDisplayed()", "onInterstitialAdClicked()", "onInterstitialAdHidden()"), events)
    }

    @Test
    fun rewardedGivesRewardThenHiddenOnClose() {
        initialize()
        adapter.loadRewardedAd(MaxParams(bid = server.bidResponse()), activity, recording())
        waitFor("onRewardedAdLoad")
        assertEquals("onRewardedAdLoaded()", events.last())
        events.clear()
        adapter.showRewardedAd(MaxParams(), activity, recording())
        watchAd(activity)
        waitFor("onRewardedAdHidden")
        // The reward of 10 coins arrives after the click and before hidden.
        assertEquals(listOf("onRewardedAdDisplayed()", "onRewardedAdClicked()", "onUserRewarded(MaxReward{amount=10, label=coins})", "onRewardedAdHidden()"), events)
    }

    @Test
    fun showWithoutALoadedAdFailsToDisplay() {
        adapter.showInterstitialAd(MaxParams(), activity, recording())
        adapter.showRewardedAd(MaxParams(), activity, recording())
        // Without a loaded ad, and with no initialize, each show fails with code -4205.
        assertEquals(2, events.count { it.contains("MaxError{code=-4205") })
    }

    @Test
    fun badBidResponseGivesTheMappedLoadError() {
        initialize()
        adapter.loadInterstitialAd(MaxParams(bid = "not a bid"), activity, recording())
        waitFor("onInterstitialAdLoadFailed")
        // A bid that cannot be parsed maps to MAX's BAD_REQUEST code.
        assertTrue(events.last(), events.last().contains("code=${MaxAdapterError.BAD_REQUEST.code}"))
    }

    @Test
    fun versionsAnswerAndDestroyDropsTheLoadedAd() {
        assertEquals(AdnSdk.getVersion(), adapter.sdkVersion)
        assertEquals("2.6.6.1", adapter.adapterVersion)
        initialize()
        adapter.loadInterstitialAd(MaxParams(bid = server.bidResponse()), activity, recording())
        waitFor("onInterstitialAdLoaded")
        // onDestroy drops the loaded ad, so the next show fails just as if nothing was loaded.
        adapter.onDestroy()
        adapter.showInterstitialAd(MaxParams(), activity, recording())
        assertTrue(events.last(), events.last().contains("code=-4205"))
    }

    @Test
    fun adnErrorsMapToMaxErrors() {
        // toMaxError is private, so it is reached through reflection.
        val toMaxError = AdnMediationAdapter::class.java.getDeclaredMethod("toMaxError", AdnAdError::class.java)
            .apply { isAccessible = true }
        val expected = mapOf(
            AdnAdError.INTERNAL_ERROR to MaxAdapterError.INTERNAL_ERROR, AdnAdError.BAD_REQUEST to MaxAdapterError.BAD_REQUEST,
            AdnAdError.SERVER_ERROR to MaxAdapterError.SERVER_ERROR, AdnAdError.NO_FILL to MaxAdapterError.NO_FILL,
            AdnAdError.AD_EXPIRED to MaxAdapterError.AD_EXPIRED, AdnAdError.TIMEOUT to MaxAdapterError.TIMEOUT,
            AdnAdError.NO_CONNECTION to MaxAdapterError.NO_CONNECTION,
        )
        for (error in AdnAdError.values()) {
            // Each SDK error maps to the same MAX error instance as in the table, and any error
            // not in the table maps to UNSPECIFIED; the error's name labels a failing case.
            assertSame(error.name, expected[error] ?: MaxAdapterError.UNSPECIFIED, toMaxError.invoke(adapter, error))
        }
    }
}
