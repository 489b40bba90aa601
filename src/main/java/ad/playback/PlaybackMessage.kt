package ad.playback

/**
 * What the video player reports about playback, in milliseconds.
 */
sealed class PlaybackMessage {
    /** Published while playing: the [position] reached out of [duration]. */
    data class ProgressEvent(val position: Long, val duration: Long) : PlaybackMessage()

    /** Published once the video has played to its end. */
    data class CompletionEvent(val duration: Long) : PlaybackMessage()
}
