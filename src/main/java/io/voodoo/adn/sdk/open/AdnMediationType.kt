package io.voodoo.adn.sdk.open

/**
 * Who runs the auction; value is the name sent in tracking events.
 */
enum class AdnMediationType(val value: String) {
    NONE("none"),
    MAX_ADS("max")
}
