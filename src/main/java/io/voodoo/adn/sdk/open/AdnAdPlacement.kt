package io.voodoo.adn.sdk.open

/**
 * The fullscreen formats; value is the name sent in tracking events.
 */
enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded")
}
