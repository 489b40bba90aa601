package net.seldevo

import java.io.IOException

/**
 * Thrown when a route fails to connect.
 *
 * Later failures are added to the first one as suppressed exceptions.
 */
class RouteException(firstConnectException: IOException) :
    RuntimeException(firstConnectException) {
    /** The first exception encountered during route connection.   */
    val firstConnectException: IOException

    /** The most recent exception encountered during route connection.   */
    var lastConnectException: IOException
        private set

    init {
        this.firstConnectException = firstConnectException
        // With a single failure, the first and last exceptions are the same object.
        lastConnectException = firstConnectException
    }

    fun addConnectException(e: IOException) {
        // The first exception stays the cause and collects every later failure, so the whole
        // history is kept.
        firstConnectException.addSuppressed(e)
        lastConnectException = e
    }
}
