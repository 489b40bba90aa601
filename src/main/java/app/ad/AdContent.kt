/*
 * Names the parts of an ad's content, each with its string value.
 */
package app.ad

enum class AdContent(val value: String) {
    VAST_MAIN("main"),
    VAST_COMPANION("companion"),
    COMPOSITE_AD_MRAID("mraid"),
    COMPOSITE_AD_STATIC("static")
}
