/*
 * Exercises the SDK's public entry point: initialization status and listeners, bid tokens and
 * their privacy rules, tokens requested before initialization or after a failed one, and batched
 * tracking posts to a local server. The SDK keeps its initialization state in static fields of an
 * internal manager. forgetInitialization therefore resets them by reflection before each test, and
 * restoreSettings resets them again afterwards along with every setting the tests change.
 * Callbacks put their values into blocking queues, which the tests poll with timeouts, so
 * asynchronous replies become sequential checks. Tokens are Base64 strings without line wraps that
 * decode to JSON objects.
 */
package io.voodoo.adn.sdk.open

import ad.display.AdEvent
import android.app.Application
import android.content.ContextWrapper
import android.util.Base64
import app.tracking.AdnSdkProvider
import common.result.Result
import io.voodoo.adn.sdk.open.AdnAdPlacement.INTERSTITIAL
import io.voodoo.adn.sdk.open.AdnAdPlacement.REWARDED
import io.voodoo.adn.sdk.open.AdnInitializationStatus.INITIALIZED_FAILURE
import io.voodoo.adn.sdk.open.AdnInitializationStatus.INITIALIZED_SUCCESS
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdk.internal.RemoteApiServiceImpl
import stubs.LocalAdServer

@RunWith(RobolectricTestRunner::class)
class AdnSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The SDK keeps its state for the process: every test here starts before initialization. */
    @Before
    fun forgetInitialization() {
        // Reads static fields by reflection, so these name strings must match the manager's field
        // names or every test fails before it starts.
        val manager = Class.forName("app.sdk.SdkInitializationManager")
        fun field(name: String) = manager.getDeclaredField(name).apply { isAccessible = true }.get(null)
        (field("initialized") as AtomicBoolean).set(false)
        @Suppress("UNCHECKED_CAST")
        (field("statusFlow") as MutableStateFlow<AdnInitializationStatus>).value =
            AdnInitializationStatus.NOT_INITIALIZED
    }

    @After
    fun restoreSettings() {
        // Puts back the values the tests start from: test mode off, empty extra params, not
        // age-restricted, consent given, no data sale opt-out and logging off.
        AdnSdk.setTestMode(false)
        AdnSdk.setMisaDexExtraParams("{}")
        AdnSdk.setIsAgeRestrictedUser(false)
        AdnSdk.setHasUserConsent(true)
        AdnSdk.setDataSaleOptOut(false)
        AdnSdk.setLoggingEnabled(false)
        forgetInitialization()
    }

    /**
     * Returns a queue that receives each status the initialize callback reports.
     */
    private fun initialize(context: android.content.Context = app, type: AdnMediationType = AdnMediationType.NONE) =
        LinkedBlockingQueue<AdnInitializationStatus>().also { AdnSdk.initialize(context, type) { s -> it.put(s) } }

    private fun requestToken(placement: AdnAdPlacement) =
        LinkedBlockingQueue<String>().also { queue -> AdnSdk.getMisaDex(placement) { queue.put(it) } }

    private fun LinkedBlockingQueue<String>.decoded(): JSONObject {
        // poll gives null after 10 s, so a token that never arrives fails at the !! instead of
        // hanging the test.
        val token = poll(10, TimeUnit.SECONDS)!!
        return JSONObject(String(Base64.decode(token, Base64.NO_WRAP)))
    }

    private fun token(placement: AdnAdPlacement) = requestToken(placement).decoded()

    @Test
    fun initializeReportsSuccessThenTheCurrentStatusAndCallsListeners() {
        // A listener registered before initialization is expected to have run once initialize
        // returns. A second initialize reports success again, and a listener added afterwards is
        // called right away.
        var early = false
        AdnSdk.setOnSdkInitializedListener { early = true }
        assertFalse(AdnSdk.isInitialized())
        val statuses = initialize()
        assertTrue(AdnSdk.isInitialized())
        assertTrue(early)
        initialize().drainTo(statuses)
        assertEquals(listOf(INITIALIZED_SUCCESS, INITIALIZED_SUCCESS), statuses.toList())
        var late = false
        AdnSdk.setOnSdkInitializedListener { late = true }
        assertTrue(late)
        assertEquals("2.6.6", AdnSdk.getVersion())
    }

    @Test
    fun bidTokensCountPerPlacementAndFollowTheSettings() {
        // Sets the package's versionName, which the token reports as app_version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.5.6"
        initialize()
        AdnSdk.setMisaDexExtraParams("""{"custom":"x"}""")
        val r1 = token(REWARDED)
        val i1 = token(INTERSTITIAL)
        val i2 = token(INTERSTITIAL)
        AdnSdk.setTestMode(true)
        val r2 = token(REWARDED)
        // global_token_index rises by one for each token across placements, while token_index
        // rises separately per placement. The checks are relative because the counters persist
        // between tests.
        val first = r1.getInt("global_token_index")
        assertEquals(listOf(first + 1, first + 2, first + 3), listOf(i1, i2, r2).map { it.getInt("global_token_index") })
        assertEquals(i1.getInt("token_index") + 1, i2.getInt("token_index"))
        assertEquals(r1.getInt("token_index") + 1, r2.getInt("token_index"))
        assertEquals("2.6.6", i1.getString("sdk_version"))
        assertEquals("4.5.6", i1.getString("app_version"))
        assertTrue(i1.getString("utc_date").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d""")))
        // Only r2 was requested after test mode was turned on.
        assertEquals(listOf(0, 0, 0, 1), listOf(r1, i1, i2, r2).map { it.getInt("test_mode") })
        assertTrue(i1.has("device_model") && i1.has("battery") && i1.has("ppi"))
        assertEquals("x", i1.getString("custom"))

        // Device data, and the extra parameters with it, stay out for an age-restricted user, even
        // with consent, for a user without consent and after a data sale opt-out; logging is no
        // privacy setting.
        AdnSdk.setIsAgeRestrictedUser(true)
        // Age restriction removes the device fields and the custom extra parameter but keeps
        // test_mode.
        val restricted = token(INTERSTITIAL)
        assertFalse(restricted.has("device_model") || restricted.has("battery") || restricted.has("custom"))
        assertEquals(1, restricted.getInt("test_mode"))
        AdnSdk.setIsAgeRestrictedUser(false)
        // With logging on, device fields still appear, and reading the extra params writes under
        // the AdnSdkManager log tag.
        AdnSdk.setLoggingEnabled(true)
        assertTrue(token(INTERSTITIAL).has("device_model"))
        AdnSdk.getMisaDexExtraParams()
        assertTrue(ShadowLog.getLogsForTag("AdnSdkManager").isNotEmpty())
        AdnSdk.setHasUserConsent(false)
        assertFalse(token(INTERSTITIAL).has("device_model"))
        AdnSdk.setHasUserConsent(true)
        AdnSdk.setDataSaleOptOut(true)
        assertFalse(token(INTERSTITIAL).has("device_model"))
    }

    @Test
    fun tokenAskedBeforeInitializeWaitsForIt() {
        // A token requested before initialize does not arrive within 300 ms, then arrives once
        // initialization finishes.
        val pending = requestToken(INTERSTITIAL)
        assertNull(pending.poll(300, TimeUnit.MILLISECONDS))
        initialize()
        assertTrue(pending.decoded().has("global_token_index"))
    }

    @Test
    fun failedInitializationGivesTheErrorToken() {
        // A ContextWrapper with no base context makes initialization fail. poll without a timeout
        // does not wait, so the failure status must already be queued when initialize returns.
        assertEquals(INITIALIZED_FAILURE, initialize(ContextWrapper(null)).poll())
        assertFalse(AdnSdk.isInitialized())
        val error = token(REWARDED)
        assertEquals("SDK_INIT_FAILURE", error.getString("token_error"))
        assertEquals("2.6.6", error.getString("sdk_version"))
    }

    @Test
    fun trackingEventsArePostedAsOneBatchWithDeviceFieldsOnlyWhenAllowed() {
        // MAX_ADS mediation is expected to appear as "max" in every event.
        initialize(type = AdnMediationType.MAX_ADS)
        LocalAdServer().use { server ->
            System.setProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY, server.trackingUrl)
            val sender = AdnSdkProvider.getSdkInjector().getTrackingEventSender()
            val sent = runBlocking {
                // Two events sent in one call are expected as a single POST carrying a two-element
                // JSON array.
                sender.sendEvents(listOf(AdEvent.AdLoaded(INTERSTITIAL, 120L), AdEvent.AdClose(REWARDED, 900L)))
            }
            assertTrue(sent is Result.Success)
            // Age-restricted and without consent, the next batch leaves out OS version, device
            // model and locale.
            AdnSdk.setIsAgeRestrictedUser(true)
            AdnSdk.setHasUserConsent(false)
            runBlocking { sender.sendEvents(listOf(AdEvent.AdShown(INTERSTITIAL))) }

            val posts = server.hits("/track")
            assertEquals(listOf("POST", "POST"), posts.map { it.method })
            val (batch, restricted) = posts.map { JSONArray(it.body) }
            assertEquals(2, batch.length())
            val loaded = batch.getJSONObject(0)
            assertEquals("ad_loaded", loaded.getString("name"))
            assertEquals("interstitial", loaded.getString("format"))
            assertEquals(120, loaded.getInt("loading_time"))
            assertEquals("max", loaded.getString("mediation"))
            assertEquals(app.packageName, loaded.getString("bundle_id"))
            assertEquals("2.6.6", loaded.getString("sdk_version"))
            assertTrue(loaded.has("os_version") && loaded.has("device_model") && loaded.has("locale"))
            assertEquals("ad_close", batch.getJSONObject(1).getString("name"))
            val shown = restricted.getJSONObject(0)
            assertEquals("ad_shown", shown.getString("name"))
            assertFalse(shown.has("os_version") || shown.has("device_model") || shown.has("locale"))
        }
        System.clearProperty(RemoteApiServiceImpl.ENDPOINT_PROPERTY)
    }
}
