package model

import ads.model.CompositeCreative

/**
 * A composite ad: the creatives in the order they are shown, and the impression trackers.
 */
class Ad(
    val impTrackers: List<String>,
    val creatives: List<CompositeCreative>,
) {
    fun creative(index: Int): CompositeCreative? = creatives.getOrNull(index)

    fun impressionUrls(): List<String> = impTrackers
}
