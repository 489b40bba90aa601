/*
 * Exercises two Flutter-facing pieces under Robolectric and prints the results instead of
 * asserting them. The h3_flutter plugin is attached to a FlutterEngine, answers one
 * getPlatformVersion call and is detached, and the channel's handler is then printed. A
 * consent_manager channel handler then plays the Dart side: it prints each message and replies
 * with success. ConsentBridge forwards the consent events to that handler, and each bridge method
 * takes a callback that prints what comes back.
 */
package examples

import android.app.Activity
import android.view.View
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import h3.flutter.plugin.H3FlutterPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodChannel
import of.ConsentBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The Flutter example: does the engine's part (stubs/ stands in for the engine and the Dart side)
// and prints what comes back. Run: mvn -B -q test -Dtest=FlutterExample
@RunWith(RobolectricTestRunner::class)
class FlutterExample {
    /**
     * A MethodChannel.Result that prints each outcome under a label, so the plugin's reply shows
     * on the console.
     */
    private fun printing(label: String) = object : MethodChannel.Result {
        override fun success(result: Any?) = println("$label: success $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("$label: error $errorCode $errorMessage")
        override fun notImplemented() = println("$label: notImplemented")
    }

    @Test
    fun run() {
        val engine = FlutterEngine()

        // the plugin: attach, one call from Dart, detach
        val plugin = H3FlutterPlugin()
        // The binding wraps the engine's Dart executor, so the plugin registers its channel there.
        val binding = FlutterPluginBinding(engine.dartExecutor)
        plugin.onAttachedToEngine(binding)
        MethodChannel(engine.dart, "h3_flutter").invokeMethod("getPlatformVersion", null, printing("h3_flutter getPlatformVersion"))
        plugin.onDetachedFromEngine(binding)
        // Prints "none" when handlerOf gives null for the channel after detach.
        println("h3_flutter handler after detach: ${engine.dartExecutor.handlerOf("h3_flutter") ?: "none"}")

        // the consent bridge: Dart prints each message and replies
        MethodChannel(engine.dart, "consent_manager").setMethodCallHandler { call, result ->
            println("Dart got ${call.method} ${call.arguments}")
            // Replying with success(null) completes each message the bridge sends.
            result.success(null)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = ConsentBridge(engine.dartExecutor, activity)
        // A view with a fixed id, passed to the bridge methods that take one.
        val view = View(activity).apply { id = 42 }
        val consents = SPConsents("user-1", true, "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA", mapOf("755" to true, "793" to false))
        bridge.saveConsents(consents) { println("saveConsents callback: $it") }
        bridge.dismissMessage(view) { println("dismissMessage callback: $it") }
        bridge.rejectAll(view) { println("rejectAll callback: $it") }
        bridge.performAction(view, ConsentAction("SAVE_AND_EXIT", null)) { println("performAction callback: $it") }
        bridge.sendConsents(consents) { println("sendConsents callback: $it") }
        bridge.reportError(RuntimeException("consent failed", IllegalStateException())) { println("reportError callback: $it") }
        bridge.openUrl("https://example.com/privacy") { println("openUrl callback: $it") }
    }
}
