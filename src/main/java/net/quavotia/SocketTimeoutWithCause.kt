/*
 * A socket timeout exception that also carries the underlying cause.
 */
package net.quavotia

import java.net.SocketTimeoutException

class SocketTimeoutWithCause(message: String, override val cause: Throwable?) : SocketTimeoutException(message)
