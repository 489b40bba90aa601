package model

/**
 * The forceOrientation values of MRAID's orientation properties.
 */
enum class Orientation(val value: String) {
    Portrait("portrait"),
    Landscape("landscape"),
    None("none");

    companion object {
        fun fromStringOrNull(value: String?): Orientation? = entries.firstOrNull { it.value == value }
    }
}
