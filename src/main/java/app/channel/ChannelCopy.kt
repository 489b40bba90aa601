/*
 * Copies bytes from a Ktor ByteReadChannel into a blocking Java NIO channel until the source
 * closes or the limit is reached, then returns how many bytes were written. Each chunk that is
 * read goes to a writer that trims it to whatever the limit still allows.
 */
package app.channel

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.read
import java.nio.ByteBuffer
import java.nio.channels.SelectableChannel
import java.nio.channels.WritableByteChannel

public suspend fun ByteReadChannel.copyChannel(channel: WritableByteChannel, limit: Long = Long.MAX_VALUE): Long {
    require(limit >= 0) { "Limit shouldn't be negative: $limit" }
    require((channel !is SelectableChannel || channel.isBlocking)) { "Non-blocking channels are not supported" }
    // A source that is already closed returns 0 without writing anything to the target.
    if (isClosedForRead) return 0L
    var counter = 0L;
    // Writes one chunk, cutting it short when it would pass the limit
    val writeSingleChunk = { bb:ByteBuffer ->
        val remaining = limit - counter
        if (remaining < bb.remaining()) {
            val oldLimit = bb.limit()
            // With limit 10, 6 bytes already copied and 8 bytes in the chunk, the buffer's limit
            // is narrowed so only 4 bytes are writable. Restoring the old limit afterwards leaves
            // the last 4 bytes unconsumed in the buffer.
            bb.limit(bb.position() + remaining.toInt())
            while (bb.hasRemaining()) {
                channel.write(bb)
            }
            bb.limit(oldLimit)
            counter += remaining
        } else {
            var rc = 0L
            while (bb.hasRemaining()) {
                rc += channel.write(bb)
            }
            counter += rc
        }
    }
    while (counter < limit) {
        read(0, writeSingleChunk)
        if (isClosedForRead) break
    }
    return counter
}
