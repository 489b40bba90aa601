/*
 * Translates internal failure reasons into the SDK's public error values. Reasons without their
 * own branch, such as LOAD_AD_ERROR or SHOW_AD_ERROR, become INTERNAL_ERROR.
 */
package ad.display

import io.voodoo.adn.sdk.open.AdnAdError

fun AdErrorReason.toAdnAdError(): AdnAdError {
    return when (this) {
        AdErrorReason.SDK_NOT_INIT -> AdnAdError.SDK_NOT_INITIALIZED
        AdErrorReason.LOAD_TIMEOUT -> AdnAdError.TIMEOUT
        AdErrorReason.EMPTY_RESPONSE,
        AdErrorReason.PARSE_RESPONSE_ERROR -> AdnAdError.BAD_REQUEST
        else -> AdnAdError.INTERNAL_ERROR
    }
}
