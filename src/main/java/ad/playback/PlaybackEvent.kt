/*
 * Defines the closed set of ad playback outcomes: displayed, complete, skip, an error with an
 * optional message, and a click-through with an optional coordinate, each with a short readable
 * toString.
 */
package ad.playback

import app.ad.ClickCoordinate

sealed class PlaybackEvent {
    object DisplayedEvent : PlaybackEvent() {
        override fun toString() = "Displayed"
    }

    object CompleteEvent : PlaybackEvent() {
        override fun toString() = "Complete"
    }

    object SkipEvent : PlaybackEvent() {
        override fun toString() = "Skip"
    }

    data class ErrorEvent(val message: String? = null) : PlaybackEvent() {
        override fun toString() = "Error(message=$message)"
    }

    /**
     * A null coordinate is allowed and prints as null in toString.
     */
    data class ClickThroughEvent(val clickCoordinate: ClickCoordinate?) : PlaybackEvent() {
        override fun toString() = "ClickThrough(clickCoordinate=$clickCoordinate)"
    }
}
