/*
 * Holds a serializable bid response and converts it to AdData by passing its fields through
 * BidMapper.
 */
package app.ads

import ad.display.AdData
import ad.display.BidData
import kotlinx.serialization.Serializable

@Serializable
data class BidResponse(
        val adm: String,
        val sor: String?,
        val lc: ConfigModel?,
        val bi: String?,
        val bt: String?,
        val bpeextra: String?
) {

    @Throws(Exception::class)
    fun toAdData(): AdData {
        // This runs first, so non-VAST markup throws before any layout or orientation mapping
        // takes place.
        val adType = BidMapper.parseAdType(adm)
        val layoutConfig = BidMapper.toLayoutConfig(lc)
        val orientation = BidMapper.toOrientation(sor)
        val bidData = BidData(bi, bt, bpeextra)
        return AdData(
                adm,
                adType,
                layoutConfig,
                bidData,
                orientation
        )
    }
}
