package service

/**
 * The network the device is on.
 */
interface NetworkService {
    /** The connection type's name, such as "wifi" or "4g", or null when not connected. */
    fun getConnectivity(): String?
}
