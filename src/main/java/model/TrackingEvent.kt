package model

/**
 * A Tracking element: the URL to call when [event] (start, firstQuartile, complete, creativeView...)
 * happens; [offset] is given for progress events.
 */
data class TrackingEvent(val event: String, val url: String, val offset: String? = null)
