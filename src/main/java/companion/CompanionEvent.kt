/*
 * Events of a companion; only Error carries data, a message defaulting to null.
 */
package companion

internal sealed class CompanionEvent {
    data object ClickThrough : CompanionEvent()

    data object Displayed : CompanionEvent()

    data class Error(val message: String? = null) : CompanionEvent()

    data object Dismiss : CompanionEvent()
}
