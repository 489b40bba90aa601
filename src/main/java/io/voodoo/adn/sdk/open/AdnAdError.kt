package io.voodoo.adn.sdk.open

/**
 * Errors reported to load, show and bid token callers.
 */
enum class AdnAdError {
    INTERNAL_ERROR,
    BAD_REQUEST,
    SERVER_ERROR,
    NO_FILL,
    AD_EXPIRED,
    TIMEOUT,
    NO_CONNECTION,
    SDK_NOT_INITIALIZED,
    SDK_INIT_FAILURE,
    BID_TOKEN_ERROR
}
