/*
 * Carries the device advertising ID, app set ID and limit-ad-tracking flag, each possibly null. It
 * is a value compared by all three fields, with a readable toString.
 */
package ad.display

class AdvertisingInfo(val deviceAdvertisingId: String?, val deviceAppSetId: String?, val limitAdTrackingEnabled: Boolean?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertisingInfo) return false

        if (deviceAdvertisingId != other.deviceAdvertisingId) return false
        if (deviceAppSetId != other.deviceAppSetId) return false
        if (limitAdTrackingEnabled != other.limitAdTrackingEnabled) return false

        return true
    }

    /**
     * Folds the three field hashes with multiplier 31 and counts null as 0, so hashes stay
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = deviceAdvertisingId?.hashCode() ?: 0
        result = 31 * result + (deviceAppSetId?.hashCode() ?: 0)
        result = 31 * result + (limitAdTrackingEnabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdvertisingInfo(deviceAdvertisingId=$deviceAdvertisingId, deviceAppSetId=$deviceAppSetId, limitAdTrackingEnabled=$limitAdTrackingEnabled)"
    }
}
