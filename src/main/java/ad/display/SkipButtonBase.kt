/*
 * Shared skip button position, size and color, all nullable and open for subclasses to override.
 */
package ad.display

open class SkipButtonBase(
    open val position: SkipPosition?,
    open val size: SkipSize?,
    open val color: Int?,
)
