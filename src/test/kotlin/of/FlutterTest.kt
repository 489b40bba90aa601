/*
 * Drives ConsentBridge and H3FlutterPlugin against an in-memory FlutterEngine whose two ends route
 * messages to each other. On the Dart end, bridge() installs a MethodChannel handler on
 * "consent_manager". That handler records each call as "method arguments" in calls and keeps its
 * Result in replies, so a test can answer for the Dart side later. The engine's platform end
 * rejects sends off the main thread, and the handler asserts the main thread, so the tests also
 * show that the bridge moves to the UI thread before it sends.
 */
package of

import android.app.Activity
import android.os.Looper
import android.view.View
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import h3.flutter.plugin.H3FlutterPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FlutterTest {
    private val engine = FlutterEngine()
    private val calls = mutableListOf<String>()
    private val replies = mutableListOf<MethodChannel.Result>()
    /**
     * Built on first use, so a test that never makes a bridge or a view skips the activity setup.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun bridge(): ConsentBridge {
        MethodChannel(engine.dart, "consent_manager").setMethodCallHandler { call, result ->
            assertTrue(Looper.getMainLooper().isCurrentThread)
            calls += "${call.method} ${call.arguments}"
            replies += result
        }
        return ConsentBridge(engine.dartExecutor, activity)
    }

    @Test
    fun pluginAnswersNotImplementedAndLetsGoOnDetach() {
        val plugin = H3FlutterPlugin()
        val binding = FlutterPluginBinding(engine.dartExecutor)
        plugin.onAttachedToEngine(binding)
        // handlerOf reads the platform end, so a non-null handler means attaching registered the
        // plugin's channel there.
        assertNotNull(engine.dartExecutor.handlerOf("h3_flutter"))
        var answer = "none"
        MethodChannel(engine.dart, "h3_flutter").invokeMethod("getPlatformVersion", null, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        // No looper is idled between invokeMethod and this check, so the plugin must answer within
        // the call.
        assertEquals("notImplemented", answer)
        plugin.onDetachedFromEngine(binding)
        assertNull(engine.dartExecutor.handlerOf("h3_flutter"))
    }

    @Test
    fun bridgeDeliversOnTheUiThreadAndCallsBackAfterFlutterReplies() {
        val bridge = bridge()
        val view = View(activity).apply { id = 7 }
        val consents = SPConsents("u1", true, "TC1", mapOf("755" to true))
        val steps = listOf<((Result<Unit>) -> Unit) -> Unit>(
            { bridge.saveConsents(consents, it) },
            { bridge.dismissMessage(view, it) },
            { bridge.rejectAll(view, it) },
            { bridge.performAction(view, ConsentAction("ACCEPT_ALL", null), it) },
            { bridge.sendConsents(consents, it) },
            { bridge.openUrl("https://example.com/privacy", it) },
        )
        val callbacks = mutableListOf<Result<Unit>>()
        // Each step runs on a new thread that is joined before the checks, so every call starts
        // off the main thread.
        steps.forEachIndexed { i, step ->
            thread { step { callbacks += it } }.join()
            assertEquals(i, calls.size) // posted to the UI thread, not sent from the caller's
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i + 1, calls.size)
            assertEquals(i, callbacks.size) // no reply yet, no callback
            // an error reply is still answered with success
            if (i % 2 == 0) replies[i].success(null) else replies[i].error("E", "failed", null)
            assertEquals(Result.success(Unit), callbacks[i])
        }
        // The consents cross the channel as a map keyed uuid, applies, euconsent and grants, shown
        // here through its toString.
        val consentMessage = "{uuid=u1, applies=true, euconsent=TC1, grants={755=true}}"
        assertEquals(listOf(
            "save $consentMessage", "dismiss 7", "reject 7",
            "performAction {viewId=7, action={actionType=ACCEPT_ALL, customActionId=null}}",
            "sendConsents $consentMessage", "openUrl https://example.com/privacy",
        ), calls)
    }

    @Test
    fun reportErrorNamesTheCauseElseRepeatsTheMessage() {
        val bridge = bridge()
        bridge.reportError(RuntimeException("consent failed", IllegalStateException("no network"))) {}
        bridge.reportError(RuntimeException("timed out")) {}
        bridge.reportError(RuntimeException()) {}
        // Worked cases: with a cause, executor is the cause's simple class name; with no cause,
        // the message fills both fields; with neither, both become "unknown error".
        assertEquals(listOf(
            "reportError {executor=IllegalStateException, message=consent failed}",
            "reportError {executor=timed out, message=timed out}",
            "reportError {executor=unknown error, message=unknown error}",
        ), calls)
    }
}
