/*
 * Describes the close button as nullable settings. It carries the shared position, size and color
 * passed to SkipButtonBase, plus its own type, delay and clickable ratio.
 */
package ad.display

class CloseButtonConfig(
    override val position: SkipPosition?,
    override val size: SkipSize?,
    override val color: Int?,
    val type: CloseButtonType?,
    val delay: DelayOption?,
    val clickableRatio: ClickableRatio?
) : SkipButtonBase(
    position = position,
    size = size,
    color = color
) {
    /**
     * Returns false for any object that is not a CloseButtonConfig, even one with matching
     * position, size and color. All six fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloseButtonConfig) return false

        if (position != other.position) return false
        if (size != other.size) return false
        if (color != other.color) return false
        if (type != other.type) return false
        if (delay != other.delay) return false
        if (clickableRatio != other.clickableRatio) return false

        return true
    }

    /**
     * Hashes the three shared fields and then the three close-button fields with the 31 fold,
     * using 0 for null, so the hash matches equals.
     */
    override fun hashCode(): Int {
        var result = position?.hashCode() ?: 0
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (delay?.hashCode() ?: 0)
        result = 31 * result + (clickableRatio?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CloseButtonConfig(position=$position, size=$size, color=$color, type=$type, delay=$delay, clickableRatio=$clickableRatio)"
    }


}
