package io.voodoo.adn.sdk.open

/**
 * Told the status once an initialize call is done with it.
 */
fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}
