/*
 * Progress bar settings in which the color and the enabled flag may each be absent. Equality
 * compares both fields. hashCode starts from the color, or 0 when it is null, then folds in
 * enabled, which also hashes as 0 when null.
 */
package ad.display

class ProgressbarConfig(
    val color: Int?,
    val enabled: Boolean?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressbarConfig) return false

        if (color != other.color) return false
        if (enabled != other.enabled) return false

        return true
    }
    override fun hashCode(): Int {
        var result = color ?: 0
        result = 31 * result + enabled.hashCode()
        return result
    }
    override fun toString(): String {
        return "ProgressbarConfig(color=$color, enabled=$enabled)"
    }
}
