package app.misadex

import common.result.encodeBase64
import org.json.JSONObject

/**
 * Never throws: if building the error payload fails, a fixed token is returned.
 */
fun encodeError(error: String): String {
    return try {
        val json =
            JSONObject().apply {
                put("sdk_version", "2.6.6")
                put("token_error", error)
            }
        json.encodeBase64()
    } catch (e: Exception) {
        // Fixed fallback token when the error payload cannot be encoded
        "eyJ0b2tlbl9lcnJvciI6ICJ1bmtub3duIGVycm9yIn0="
    }
}
