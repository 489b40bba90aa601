package ad.display

class DeviceInfoPolicyImpl : DeviceInfoPolicy {
    var isOptedOut: Boolean = false
    var isConsentGranted: Boolean = true
    var ccpaOptOut: Boolean = false

    /**
     * Returns true only when not opted out, consent is granted and data sale is not opted out, as
     * the default values are.
     */
    override fun canSendDeviceInfo(): Boolean {
        return !isOptedOut && isConsentGranted && !ccpaOptOut
    }
}
