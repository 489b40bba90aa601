/*
 * Defines the three events an MRAID ad controller reports to its collectors.
 */
package ads.mraid

sealed class AdEvent {
    data object Impression : AdEvent()
    data object Dismiss : AdEvent()
    data object ClickThrough : AdEvent()
}
