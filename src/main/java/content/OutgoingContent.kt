package content

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.http.ContentType
import io.ktor.http.Headers

/**
 * Represents a generic content for an outgoing HTTP message.
 */
public sealed class OutgoingContent {
    /**
     * Headers of this content
     */
    public open val headers: Headers
        get() = Headers.Empty

    /**
     * Content type of this content, if known
     */
    public open val contentType: ContentType?
        get() = null

    /**
     * Length of this content in bytes, if known
     */
    public open val contentLength: Long?
        get() = null

    /**
     * Represents an empty content
     */
    public abstract class NoContent : OutgoingContent()

    /**
     * A model that represents a content read from a [ByteReadChannel]
     */
    public abstract class ReadChannelContent : OutgoingContent() {
        /**
         * Gets a [ByteReadChannel] to be used to read the content
         */
        public abstract val channel: ByteReadChannel
    }

    /**
     * A model that represents a content that is written directly to an output [ByteWriteChannel]
     */
    public abstract class WriteChannelContent : OutgoingContent() {
        /**
         * Writes the content to [channel].
         */
        public abstract suspend fun writeTo(channel: ByteWriteChannel)
    }

    /**
     * Represents a content held in a [ByteArray]
     */
    public abstract class ByteContent : OutgoingContent() {
        /**
         * Gets a [ByteArray] that holds the content bytes
         */
        public abstract val bytes: ByteArray
    }
}
