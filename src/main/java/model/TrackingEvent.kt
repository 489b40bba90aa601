package model

/**
 * A Tracking element: the URL to call when [event] (start, firstQuartile, complete, creativeView...)
 * happens.
 */
data class TrackingEvent(val event: String, val url: String)
