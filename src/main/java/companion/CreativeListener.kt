package companion

/**
 * Simple receiver for companion creative lifecycle events.
 */
interface CreativeListener {
    fun onShown()
    fun onDismiss()
    fun onPrivacyClick()
    fun onClickThrough()
    /**
     * Failures arrive as a message string only, not as an exception.
     */
    fun onError(message: String)
}
