package unnamed

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

// The platform side of the consent channel: each call is one method on "consent_manager" that the
// Flutter side handles; the callback runs when Flutter replies, with a failure for an error or a
// method Flutter does not implement.
internal class ConsentManager(binaryMessenger: BinaryMessenger) {
    private val channel = MethodChannel(binaryMessenger, "consent_manager")

    fun save(consents: Map<String, Any?>, callback: (Result<Unit>) -> Unit) = send("save", consents, callback)

    fun dismiss(viewId: Int, callback: (Result<Unit>) -> Unit) = send("dismiss", viewId, callback)

    fun reject(viewId: Int, callback: (Result<Unit>) -> Unit) = send("reject", viewId, callback)

    fun performAction(viewId: Int, action: Map<String, Any?>, callback: (Result<Unit>) -> Unit) =
        send("performAction", mapOf("viewId" to viewId, "action" to action), callback)

    fun sendConsents(consents: Map<String, Any?>, callback: (Result<Unit>) -> Unit) =
        send("sendConsents", consents, callback)

    fun reportError(error: ErrorInfo, callback: (Result<Unit>) -> Unit) =
        send("reportError", mapOf("executor" to error.executor, "message" to error.message), callback)

    fun openUrl(url: String, callback: (Result<Unit>) -> Unit) = send("openUrl", url, callback)

    private fun send(method: String, arguments: Any?, callback: (Result<Unit>) -> Unit) {
        channel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) = callback(Result.success(Unit))

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                callback(Result.failure(IllegalStateException("$method: $errorCode $errorMessage")))

            override fun notImplemented() =
                callback(Result.failure(UnsupportedOperationException("$method: not implemented by Flutter")))
        })
    }
}
