// Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine, not served): its
// message routing between two ends, the platform's (dartExecutor, what plugins are given) and the
// Dart program's (dart). A message sent on one end reaches the handler registered for its channel
// on the other end, whose reply is handed back to the sender; with no handler the reply is null.
package io.flutter.embedding.engine

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryReply

class FlutterEngine {
    val dartExecutor = End(platform = true)
    val dart = End(platform = false)

    init {
        dartExecutor.other = dart
        dart.other = dartExecutor
    }

    class End internal constructor(private val platform: Boolean) : BinaryMessenger {
        internal lateinit var other: End
        private val handlers = HashMap<String, BinaryMessageHandler>()

        /** The handler that messages on [channel] reach on this end, if one is registered. */
        fun handlerOf(channel: String): BinaryMessageHandler? = handlers[channel]

        override fun send(channel: String, message: Any?, callback: BinaryReply?) {
            // As in the engine, the platform side may only talk to it from the main thread.
            check(!platform || Looper.getMainLooper().isCurrentThread) { "platform message sent off the main thread" }
            val handler = other.handlers[channel]
            if (handler == null) callback?.reply(null) else handler.onMessage(message, callback ?: BinaryReply {})
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }
}
