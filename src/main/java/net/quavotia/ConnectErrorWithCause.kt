/*
 * A connection exception that also carries the underlying cause.
 */
package net.quavotia

import java.net.ConnectException

class ConnectErrorWithCause(message: String, override val cause: Throwable?) : ConnectException(message)
