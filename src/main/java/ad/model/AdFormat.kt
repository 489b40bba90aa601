package ad.model

/**
 * Where an MRAID creative is placed; placementType is the name the page reads from
 * mraid.getPlacementType().
 */
enum class AdFormat(val placementType: String) {
    Interstitial("interstitial")
}
