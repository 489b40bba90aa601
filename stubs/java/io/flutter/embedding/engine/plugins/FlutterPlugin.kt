// Stand-in for the Flutter engine's io.flutter.embedding.engine.plugins.FlutterPlugin (the engine
// is not served): the engine attaches a plugin with a binding that carries its BinaryMessenger.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger)
}
