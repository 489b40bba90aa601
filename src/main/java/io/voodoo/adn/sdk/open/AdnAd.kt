package io.voodoo.adn.sdk.open

/**
 * An ad of the SDK, as the listener callbacks hand it back.
 */
interface AdnAd
