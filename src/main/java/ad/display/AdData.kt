/*
 * Holds one ad ready for display: its markup, format, layout settings, bid details and an optional
 * orientation. Equality and hashing cover all five fields, so two instances built from identical
 * parts compare equal. hashCode folds each field in with the factor 31, and a null orientation
 * hashes as 0 through Kotlin's nullable hashCode extension.
 */
package ad.display

import app.ad.AdFormat

class AdData(
    val markup: String,
    val adType: AdFormat,
    val layoutConfig: AdLayoutConfig,
    val bidData: BidData,
    val orientation: Orientation?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdData) return false

        if (markup != other.markup) return false
        if (adType != other.adType) return false
        if (layoutConfig != other.layoutConfig) return false
        if (bidData != other.bidData) return false
        if (orientation != other.orientation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = markup.hashCode()
        result = 31 * result + adType.hashCode()
        result = 31 * result + layoutConfig.hashCode()
        result = 31 * result + bidData.hashCode()
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdData(adm=$markup, adType=$adType, layoutConfig=$layoutConfig, bidData=$bidData, orientation=$orientation)"
    }

}
