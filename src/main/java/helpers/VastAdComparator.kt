package helpers

import model.VastAd

internal class VastAdComparator(
    private val width: Int?,
    private val height: Int?
) : Comparator<VastAd> {

    // The ad that wins more of the criteria sorts first.
    override fun compare(c1: VastAd, c2: VastAd): Int {
        val (firstWins, secondWins) = countAdMatches(c1, c2, width, height)
        // Arguments are reversed: when c2 wins more criteria the result is positive, so c1 sorts
        // after it.
        return secondWins.compareTo(firstWins)
    }
}
