/*
 * Relays consent events from Android to the Dart side through one ConsentManager built on the
 * given messenger, which every method shares. Each method turns its input into a message (consent
 * data, view id, converted action, error info or URL). It then queues the send on the activity's
 * UI thread and calls the caller's callback from the manager's completion lambda.
 */
package of

import android.app.Activity
import android.view.View
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import io.flutter.plugin.common.BinaryMessenger
import unnamed.ConsentManager
import unnamed.ErrorInfo
import unnamed.toActionMessage
import unnamed.toConsentMessage

// Forwards consent events to Flutter on the UI thread; the reply from Flutter is
// ignored and every callback is answered with success.
internal class ConsentBridge(binaryMessenger: BinaryMessenger, private val activity: Activity) {

    /**
     * Created once per bridge; every method dereferences it with !!, so it must be non-null
     * whenever a queued block runs.
     */
    private var handler: ConsentManager? = ConsentManager(binaryMessenger)

    fun saveConsents(
        consent: SPConsents,
        callback: (Result<Unit>) -> Unit
    ) {
        // The block is only queued, so the method returns before the message is sent and the
        // callback fires later.
        activity.runOnUiThread {
            handler!!.save(consent.toConsentMessage()) {
                callback(Result.success(Unit))
            }
        }
    }

    fun dismissMessage(
        view: View,
        callback: (Result<Unit>) -> Unit
    ) {
        activity.runOnUiThread {
            // Dart receives only the integer view id, never the View itself.
            handler!!.dismiss(view.id) {
                callback(Result.success(Unit))
            }
        }
    }

    fun rejectAll(
        view: View,
        callback: (Result<Unit>) -> Unit
    ) {
        activity.runOnUiThread {
            handler!!.reject(view.id) {
                callback(Result.success(Unit))
            }
        }
    }

    fun performAction(
        view: View,
        consentAction: ConsentAction,
        callback: (Result<Unit>) -> Unit
    ) {
        activity.runOnUiThread {
            handler!!.performAction(view.id, consentAction.toActionMessage()) {
                callback(Result.success(Unit))
            }
        }
    }

    fun sendConsents(
        consent: SPConsents,
        callback: (Result<Unit>) -> Unit
    ) {
        activity.runOnUiThread {
            handler!!.sendConsents(consent.toConsentMessage()) {
                callback(Result.success(Unit))
            }
        }
    }

    fun reportError(
        error: Throwable,
        callback: (Result<Unit>) -> Unit
    ) {
        // A throwable without a message is reported as "unknown error".
        val message = error.message ?: "unknown error"
        // Uses the cause's simple class name, so an IOException cause gives "IOException"; with no
        // cause the message text is used.
        val executor = error.cause?.javaClass?.simpleName ?: message
        activity.runOnUiThread {
            handler!!.reportError(ErrorInfo(executor, message)) {
                callback(Result.success(Unit))
            }
        }
    }

    fun openUrl(url: String, callback: (Result<Unit>) -> Unit) {
        activity.runOnUiThread {
            handler!!.openUrl(url) {
                callback(Result.success(Unit))
            }
        }
    }
}
