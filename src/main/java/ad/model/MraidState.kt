package ad.model

/**
 * The states of an MRAID container; value is the name the page reads from mraid.getState().
 */
enum class MraidState(val value: String) {
    Loading("loading"),
    Default("default"),
    Resized("resized"),
    Expanded("expanded"),
    Hidden("hidden")
}
