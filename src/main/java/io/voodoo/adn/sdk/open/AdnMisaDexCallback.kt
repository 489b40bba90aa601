package io.voodoo.adn.sdk.open

/**
 * Receives the bid token, or the encoded error token when none could be built.
 */
fun interface AdnMisaDexCallback {
    fun onComplete(misaDex: String)
}
