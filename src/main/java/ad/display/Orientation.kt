package ad.display

/**
 * Pairs each orientation with a string code and an index; LANDSCAPE has index 0.
 */
enum class Orientation(val code: String, val index: Int) {
    PORTRAIT("0", 1),
    LANDSCAPE("1", 0)
}
