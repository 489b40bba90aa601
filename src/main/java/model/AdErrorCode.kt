package model

/**
 * Why a VAST ad failed to load or play; [code] is the VAST error code that the Error pixels
 * carry in their [ERRORCODE] macro.
 */
enum class AdErrorCode(val code: Int) {
    VastXmlParsingError(100),
    VastWrapperError(300),
    VastWrapperTimeout(301),
    VastWrapperLimitReached(302),
    VastNoAd(303),
    VastLinearError(400),
    VastMediaFileNotFound(401),
    VastMediaFileTimeout(402),
    VastNoSupportedMedia(403),
    VastCompanionError(600),
}
