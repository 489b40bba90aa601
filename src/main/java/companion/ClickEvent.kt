package companion

internal sealed class ClickEvent {
    data object ClickThrough : ClickEvent()

    data object Displayed : ClickEvent()

    /**
     * The message is optional and is null when no detail is given.
     */
    data class Error(val message: String? = null) : ClickEvent()

    data object Dismiss : ClickEvent()
}
