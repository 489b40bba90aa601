package common.result

import android.util.Base64
import mg.u_2
import org.json.JSONObject
import qg.c_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

fun randomUuid(): String = UUID.randomUUID().toString()

fun c_2.applyTimeout(timeoutMillis: Long) {
    u_2.d(this) { it.g(timeoutMillis) }
}

fun JSONObject.encodeBase64(): String {
    val bytes = toString().toByteArray(charset("UTF-8"))
    // NO_WRAP keeps the encoding on one line with no trailing newline.
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/**
 * Renders UTC to the second, without milliseconds or a zone suffix.
 */
private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

fun currentTimestamp(): String = isoFormat.format(Date())
