package ad.display

/**
 * Decides whether device details may be sent; true allows it.
 */
interface DeviceInfoPolicy {
    fun canSendDeviceInfo(): Boolean
}
