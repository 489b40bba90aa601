package ads.model

/**
 * The creative types a composite ad can show; type is the name the server sends.
 */
enum class CreativeType(val type: String) {
    HTML("html"),
    IMAGE("image");

    companion object {
        fun fromType(type: String): CreativeType? =
            entries.firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}
