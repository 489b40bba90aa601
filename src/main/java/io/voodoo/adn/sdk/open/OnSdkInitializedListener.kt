package io.voodoo.adn.sdk.open

/**
 * Called once the SDK is initialized successfully.
 */
fun interface OnSdkInitializedListener {
    fun onComplete()
}
