/*
 * Opens a Flutter method channel named "h3_flutter" on attach and removes its handler on detach.
 * Every call arriving on the channel is answered as not implemented.
 */
package h3.flutter.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class H3FlutterPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // Because channel is lateinit, calling onDetachedFromEngine before this line runs would
        // throw.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "h3_flutter")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(
        binding: FlutterPluginBinding,
    ) = channel.setMethodCallHandler(null)

    override fun onMethodCall(call: MethodCall, result: Result) {
        result.notImplemented()
    }
}
