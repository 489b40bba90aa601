/*
 * Wraps an existing byte array as outgoing byte content and reports the array's size as the
 * content length. contentType and status are optional.
 */
package content

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode

internal class ByteArrayContent(
    override val bytes: ByteArray,
    override val contentType: ContentType? = null,
    private val status: HttpStatusCode? = null
) : OutgoingContent.ByteContent() {

    override val contentLength: Long
        get() = bytes.size.toLong()
}
