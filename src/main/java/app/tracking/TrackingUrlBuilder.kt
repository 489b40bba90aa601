package app.tracking

import common.result.randomUuid
import java.net.URLEncoder

/**
 * Fills the macros of a VAST pixel URL: [ERRORCODE], [ASSETDURATION] (seconds), [CREATIVEID] and
 * [REQUESTID]. A macro without a value becomes empty; URLs without macros are left as they are.
 */
internal object TrackingUrlBuilder {
    fun newRequestId(): String = randomUuid()

    fun build(
        baseUrl: String,
        errorCode: Int?,
        assetDuration: Int?,
        creativeId: String?,
        requestId: String
    ): String = listOf(
        "[ERRORCODE]" to errorCode,
        "[ASSETDURATION]" to assetDuration,
        "[CREATIVEID]" to creativeId,
        "[REQUESTID]" to requestId
    ).fold(baseUrl.trim()) { url, (macro, value) ->
        url.replace(macro, URLEncoder.encode(value?.toString().orEmpty(), "UTF-8"))
    }
}
