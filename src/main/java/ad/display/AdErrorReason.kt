/*
 * Lists the internal ad failure reasons, each carrying a code string identical to its constant
 * name.
 */
package ad.display

enum class AdErrorReason(val code: String) {
    SDK_NOT_INIT("SDK_NOT_INIT"),
    LOAD_TIMEOUT("LOAD_TIMEOUT"),
    EMPTY_RESPONSE("EMPTY_RESPONSE"),
    PARSE_RESPONSE_ERROR("PARSE_RESPONSE_ERROR"),
    LOAD_AD_ERROR("LOAD_AD_ERROR"),
    SHOW_AD_ERROR("SHOW_AD_ERROR"),
    UNKNOWN_AD_ERROR("UNKNOWN_AD_ERROR")
}
