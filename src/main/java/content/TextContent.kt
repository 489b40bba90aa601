/*
 * Encodes the text once, at construction, using the charset named by the content type, or UTF-8 if
 * it names none. The resulting bytes and their count serve as the content and its length.
 */
package content

import io.ktor.utils.io.charsets.encodeToByteArray
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.charset

internal class TextContent(
    private val text: String,
    override val contentType: ContentType,
    private val status: HttpStatusCode? = null
) : OutgoingContent.ByteContent() {
    override val bytes: ByteArray

    init {
        val charset = contentType.charset() ?: Charsets.UTF_8
        bytes = if (charset == Charsets.UTF_8) {
            text.encodeToByteArray()
        } else {
            charset.newEncoder().encodeToByteArray(text, 0, text.length)
        }
    }

    override val contentLength: Long
        get() = bytes.size.toLong()

    override fun toString(): String {
        // Only the first 30 characters of text are shown.
        return "TextContent[$contentType] \"${text.take(30)}\""
    }
}
