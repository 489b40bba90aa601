package yi

/**
 * The kinds of tracked ad events; the event name is what tracking sends.
 */
enum class EventType(private val eventName: String) {
    AD_LOADED("ad_loaded"),
    AD_ERROR("ad_error"),
    AD_SHOWN("ad_shown"),
    AD_CLICK("ad_click"),
    AD_CLOSE("ad_close"),
    AD_TRANSITION("ad_transition");

    fun getEventName(): String = eventName
}
