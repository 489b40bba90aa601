// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodCall (the engine is not served):
// a method name and its arguments, as they cross a MethodChannel.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
