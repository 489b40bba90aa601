/*
 * Whole-unit time conversions; millisToSeconds truncates, so 1999 ms becomes 1 second.
 */
package ads.ui

@Suppress("NOTHING_TO_INLINE")
inline fun Int.secondsToMillis(): Long = this.toLong() * 1_000L

@Suppress("NOTHING_TO_INLINE")
inline fun Long.millisToSeconds(): Long = this / 1_000L
