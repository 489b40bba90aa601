package logging

import android.util.Log

/**
 * The SDK's one logger: debug lines only when enabled, errors always.
 */
object AdnLogger {
    @Volatile
    private var enabled = false

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun d(tag: String, message: String) {
        if (enabled) Log.d(tag, message)
    }

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message ?: throwable.javaClass.name, throwable)
    }

    fun error(tag: String, throwable: Throwable) = e(tag, throwable)
}
