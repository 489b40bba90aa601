// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel (the engine is not
// served): method calls over a BinaryMessenger. A call goes out as a MethodCall; the reply is
// listOf(result) for success, listOf(code, message, details) for an error, null for notImplemented
// (also what the engine answers when no handler is registered).
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        messenger.send(name, MethodCall(method, arguments)) { reply ->
            when {
                callback == null -> Unit
                reply == null -> callback.notImplemented()
                (reply as List<*>).size == 1 -> callback.success(reply[0])
                else -> callback.error(reply[0] as String, reply[1] as String?, reply[2])
            }
        }
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) = reply.reply(listOf(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(listOf(errorCode, errorMessage, errorDetails))

                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }
}
