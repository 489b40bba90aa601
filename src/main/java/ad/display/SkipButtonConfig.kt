/*
 * Complete skip button settings. The base position, size and color are redeclared as this class's
 * own properties, alongside the close button style, delay, clickable ratio and enabled flag. Every
 * field is nullable, so any setting may be absent.
 */
package ad.display

class SkipButtonConfig(
    override val position: SkipPosition?,
    override val size: SkipSize?,
    override val color: Int?,
    val type: CloseButtonType?,
    val delay: DelayOption?,
    val clickableRatio: ClickableRatio?,
    val enabled: Boolean?,
) : SkipButtonBase(position, size, color) {
    /**
     * Equality covers all seven fields, the three inherited ones included. Two configs whose
     * fields are all null are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkipButtonConfig) return false

        if (position != other.position) return false
        if (size != other.size) return false
        if (color != other.color) return false
        if (type != other.type) return false
        if (delay != other.delay) return false
        if (clickableRatio != other.clickableRatio) return false
        if (enabled != other.enabled) return false

        return true
    }

    /**
     * Each null field adds 0 to the hash: position and size through Kotlin's nullable hashCode
     * extension, the rest through the elvis fallbacks. This keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = position.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (color ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (delay?.hashCode() ?: 0)
        result = 31 * result + (clickableRatio?.hashCode() ?: 0)
        result = 31 * result + (enabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SkipButtonConfig(position=$position, size=$size, color=$color, type=$type, delay=$delay, clickableRatio=$clickableRatio, enabled=$enabled)"
    }
}
