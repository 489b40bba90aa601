package uh

/**
 * Sends tracking pixels.
 */
fun interface EventTracker {
    /**
     * Hands every URL to the sender and returns at once; true when they were handed on.
     */
    fun track(urls: List<String>): Boolean
}
