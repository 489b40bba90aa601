/*
 * Ranks VAST ads, media files and creatives for sorting. For ads and media files, each criterion
 * gives both candidates a signed difference from a reference size or a size budget. compareSigns
 * turns the pair of differences into win flags, and the match counters total them for the
 * comparator classes, which put the side with more wins first. Creatives are ordered by a fixed
 * rank of their type.
 */
package helpers

import kotlin.math.abs
import model.Creative
import model.CreativeWrapper
import model.MediaFile
import model.VastAd

/**
 * width and height act as the reference size in both size checks.
 */
public fun adComparator(width: Int?, height: Int?): Comparator<VastAd> =
    VastAdComparator(width, height)

/**
 * Orders wrappers by the type of their wrapped creative, delegating to typeComparator.
 */
public val creativeTypeComparator: Comparator<CreativeWrapper> = Comparator { p1, p2 ->
    compareByCreativeType(p1, p2)
}

private fun compareByCreativeType(p1: CreativeWrapper, p2: CreativeWrapper): Int =
    typeComparator.compare(p1.creative, p2.creative)

public fun mediaFileComparator(
    sizeBudget: Double,
    duration: Long?,
    width: Int?,
    height: Int?
): Comparator<MediaFile> = MediaFileComparator(sizeBudget, duration, width, height)

public val typeComparator: Comparator<Creative> = Comparator { x1, x2 ->
    compareTypes(x1, x2)
}

// Higher ranked creative types sort first.
private fun compareTypes(x1: Creative, x2: Creative): Int =
    ((typeRank(x2)).compareTo(typeRank(x1)))

/**
 * Used with any() in companionPair to ask whether an ad has a companion creative.
 */
private object IsCompanionPredicate : (Creative) -> Boolean {
    override fun invoke(p1: Creative) = p1 is Creative.Companion
}


/**
 * Null when any side of either size is missing or zero, so that candidate cannot win the
 * criterion; 640x480 against a 320x240 reference gives 307200 - 76800 = 230400.
 */
private fun areaDifference(a: Int?, b: Int?, c: Int?, d: Int?): Double? = if (
    a == null || a == 0 || b == null || b == 0 || c == null || c == 0 || d == null || d == 0
) {
    null
} else {
    a.toDouble() * b.toDouble() - c.toDouble() * d.toDouble()
}

/**
 * Same null rule as areaDifference; 640x480 against a 1280x720 reference gives 1.333 - 1.778,
 * about -0.444.
 */
private fun aspectRatioDifference(a: Int?, b: Int?, c: Int?, d: Int?): Double? = if (
    a == null || a == 0 || b == null || b == 0 || c == null || c == 0 || d == null || d == 0
) {
    null
} else {
    a.toDouble() / b.toDouble() - c.toDouble() / d.toDouble()
}

/**
 * Positive when the estimate exceeds sizeBudget, and null when no estimate exists.
 */
private fun sizeOverBudget(mediaFile: MediaFile, sizeBudget: Double, duration: Long?): Double? {
    return estimatedSize(mediaFile, duration)?.minus(sizeBudget)
}

/**
 * Divides the bitrate by 8192 and multiplies by the duration divided by 1000: bitrate 1024 and
 * duration 10000 give 0.125 * 10 = 1.25.
 */
private fun estimatedSize(mediaFile: MediaFile, duration: Long?): Double? {

    // Without a duration no media file gets an estimate, so the size budget criterion awards
    // neither side.
    if (duration == null) {
        return null
    }

    // Falls back to the middle of the bitrate range when no single bitrate is given.
    val bitrate: Double? = mediaFile.let {
        when {
            (it.bitrate != null) -> it.bitrate.toDouble()
            (it.maxBitrate != null && it.minBitrate != null) -> (it.maxBitrate + it.minBitrate) / 2.0
            else -> null
        }
    }

    // Scales the estimate by the duration in seconds.
    return bitrate?.div(8192)?.times(duration / 1000.0)
}

// Tells for each value whether it wins: the smaller magnitude wins, the negative one on a tie,
// and a present value wins over a missing one.
private fun compareSigns(d: Double?, d1: Double?): Pair<Boolean, Boolean> {
    // If both are null, neither wins. For -3 and 5 the first wins, for -5 and 5 the negative first
    // wins, and for 2 and 2 both win.
    return if (d != null && d1 != null) {
        when {
            d == d1 -> true to true
            abs(d) == abs(d1) -> (d < 0) to (d1 < 0)
            abs(d).compareTo(abs(d1)) < 0 -> true to false
            else -> false to true
        }
    } else {
        (d != null) to (d1 != null)
    }
}

private fun areaSignPair(ad1: VastAd, ad2: VastAd, width: Int?, height: Int?) = compareSigns(
    areaDifference(ad1.width, ad1.height, width, height),
    areaDifference(ad2.width, ad2.height, width, height)
)

private fun areaSignPairMedia(mf1: MediaFile, mf2: MediaFile, width: Int?, height: Int?) = compareSigns(
    areaDifference(mf1.expectedWidth, mf1.expectedHeight, width, height),
    areaDifference(mf2.expectedWidth, mf2.expectedHeight, width, height)
)

private fun aspectRatioPair(ad1: VastAd, ad2: VastAd, width: Int?, height: Int?) = compareSigns(
    aspectRatioDifference(ad1.width, ad1.height, width, height),
    aspectRatioDifference(ad2.width, ad2.height, width, height)
)

private fun aspectRatioPairMedia(mf1: MediaFile, mf2: MediaFile, width: Int?, height: Int?) = compareSigns(
    aspectRatioDifference(mf1.expectedWidth, mf1.expectedHeight, width, height),
    aspectRatioDifference(mf2.expectedWidth, mf2.expectedHeight, width, height)
)

/**
 * Unlike the other criteria this is a plain flag: any ad with a companion creative wins, so two
 * such ads both win.
 */
private fun companionPair(ad1: VastAd, ad2: VastAd) = ad1.creatives.any(IsCompanionPredicate) to ad2.creatives.any(IsCompanionPredicate)

private fun sizeBudgetPair(mf1: MediaFile, mf2: MediaFile, sizeBudget: Double, duration: Long?) = compareSigns(
    sizeOverBudget(mf1, sizeBudget, duration), sizeOverBudget(mf2, sizeBudget, duration)
)

/**
 * Each criterion adds one to either, both or neither count, so each total runs from 0 to 3, and
 * equal totals make the comparator return 0.
 */
private fun countMatches(ad1: VastAd, ad2: VastAd, width: Int?, height: Int?): Pair<Int, Int> {
    var firstWins = 0
    var secondWins = 0
    fun count(pair: Pair<Boolean, Boolean>) {
        if (pair.first) firstWins++
        if (pair.second) secondWins++
    }

    count(areaSignPair(ad1, ad2, width, height))
    count(aspectRatioPair(ad1, ad2, width, height))
    count(companionPair(ad1, ad2))
    return firstWins to secondWins
}


private fun countMediaMatches(mf1: MediaFile, mf2: MediaFile, sizeBudget: Double, duration: Long?, width: Int?, height: Int?): Pair<Int, Int> {
    var firstWins = 0
    var secondWins = 0
    fun count(pair: Pair<Boolean, Boolean>) {
        if (pair.first) firstWins++
        if (pair.second) secondWins++
    }

    count(areaSignPairMedia(mf1, mf2, width, height))
    count(aspectRatioPairMedia(mf1, mf2, width, height))
    count(sizeBudgetPair(mf1, mf2, sizeBudget, duration))
    return firstWins to secondWins
}

public fun countAdMatches(ad1: VastAd, ad2: VastAd, width: Int?, height: Int?): Pair<Int, Int> =
    countMatches(ad1, ad2, width, height)

public fun countMediaFileMatches(mediaFile1: MediaFile, mediaFile2: MediaFile, sizeBudget: Double, duration: Long?, width: Int?, height: Int?): Pair<Int, Int> =
    countMediaMatches(mediaFile1, mediaFile2, sizeBudget, duration, width, height)

/**
 * Companion ranks 3, NonLinear 2 and Linear 1, so compareTypes puts companions first and linear
 * creatives last; a new Creative subtype needs a branch here because the when has no else.
 */
private fun typeRank(x1: Creative): Int =
    when (x1) {
        is Creative.Linear -> 1
        is Creative.NonLinear -> 2
        is Creative.Companion -> 3
    }
