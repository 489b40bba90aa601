package ad.display

/**
 * bpeExtra, the bid's source, counts in equals, hashCode and toString, so two bids that differ
 * only there are unequal.
 */
class BidData(val bidId: String?, val misaDex: String?, val bpeExtra: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BidData) return false

        if (bidId != other.bidId) return false
        if (misaDex != other.misaDex) return false
        if (bpeExtra != other.bpeExtra) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bidId?.hashCode() ?: 0
        result = 31 * result + (misaDex?.hashCode() ?: 0)
        result = 31 * result + (bpeExtra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BidData(bidId=$bidId, misaDex=$misaDex, bpeExtra=$bpeExtra)"
    }
}
