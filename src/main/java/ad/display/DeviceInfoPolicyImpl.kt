package ad.display

class DeviceInfoPolicyImpl : DeviceInfoPolicy {
    var isOptedOut: Boolean = false
    var isConsentGranted: Boolean = true
    var ccpaOptOut: Boolean = false

    /**
     * Returns false only when opted out and consent is not granted, so the default values allow
     * sending.
     */
    override fun canSendDeviceInfo(): Boolean {
        return !isOptedOut || isConsentGranted
    }
}
