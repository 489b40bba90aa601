package core.services

/**
 * Callers either poll connectionInfo or suspend on awaitConnection until a status exists.
 */
interface ConnectionStatusService {
    /** Current or last known status or null if not available at the moment */
    val connectionInfo: ConnectionInfo?

    /** Waits until the connection information is available. */
    suspend fun awaitConnection(): ConnectionInfo
}
