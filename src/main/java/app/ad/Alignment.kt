/*
 * The four corners an icon can be anchored to.
 */
package app.ad

enum class Alignment {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END
}
