/*
 * Shared helpers for UUID strings, Ktor request timeouts, Base64 of a JSON object's UTF-8 text,
 * and UTC timestamps.
 */
package common.result

import android.util.Base64
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

fun randomUuid(): String = UUID.randomUUID().toString()

fun HttpRequestBuilder.timeout(timeoutMillis: Long) {
    timeout { requestTimeoutMillis = timeoutMillis }
}

fun JSONObject.encodeBase64(): String {
    val bytes = toString().toByteArray(charset("UTF-8"))
    // NO_WRAP keeps the encoded text on a single line.
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}

private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * The shared SimpleDateFormat is not thread-safe, so calls lock it; the output has no zone suffix
 * or milliseconds.
 */
fun currentTimestamp(): String = synchronized(isoFormat) { isoFormat.format(Date()) }
