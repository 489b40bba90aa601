package helpers

import model.VastAd

internal class CreativeOffsetComparator(
    private val lowerBound: Int?,
    private val upperBound: Int?
) : Comparator<VastAd> {

    // The ad that wins more of the criteria sorts first.
    override fun compare(c1: VastAd, c2: VastAd): Int {
        val (suspected, expected) = countAdMatches(c1, c2, lowerBound, upperBound)
        // Arguments are reversed: when c2 wins more criteria the result is positive, so c1 sorts
        // after it.
        return expected.compareTo(suspected)
    }
}
