// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the engine is not
// served): one end of the engine's message routing. A message sent on a channel goes to the handler
// registered for that channel on the other side, and its reply comes back to the callback.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun send(channel: String, message: Any?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }
}
