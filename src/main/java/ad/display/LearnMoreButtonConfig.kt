/*
 * Describes the learn-more button with nullable settings. It carries the shared position, size and
 * color passed to SkipButtonBase, plus a text color and an enabled flag.
 */
package ad.display

class LearnMoreButtonConfig(
    override val position: SkipPosition?,
    override val size: SkipSize?,
    override val color: Int?,
    val textColor: Int?,
    val enabled: Boolean?
) : SkipButtonBase(
    position = position,
    size = size,
    color = color
) {
    /**
     * Returns false for any object that is not a LearnMoreButtonConfig, even one with the same
     * base fields. All five fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearnMoreButtonConfig) return false

        if (position != other.position) return false
        if (size != other.size) return false
        if (color != other.color) return false
        if (textColor != other.textColor) return false
        if (enabled != other.enabled) return false

        return true
    }

    /**
     * Applies the same 31 fold over the five fields, using 0 for null, so the hash stays
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = position?.hashCode() ?: 0
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + (enabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LearnMoreButtonConfig(position=$position, size=$size, color=$color, textColor=$textColor, enabled=$enabled)"
    }
}
