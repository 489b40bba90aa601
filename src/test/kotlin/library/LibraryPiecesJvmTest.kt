/*
 * Plain JVM tests for small pieces from several internal libraries: HTTP content bodies, channel
 * copying, property reading, a client capability key, type info, route failure tracking, storage
 * corruption handlers, random ranges, a map holder and exception suppression. Each test builds its
 * own objects, so no test depends on another. Only the property test touches global state, and it
 * clears its system property when it finishes.
 */
package library

import adn.util.compat.SuppressionStrategy
import androidx.datastore.core.CorruptionException
import app.capability.WebSocketCapability
import app.channel.copyChannel
import concurrent.snapshot.AtomicMapHolder
import content.ByteArrayContent
import content.TextContent
import data.store.RethrowingHandler
import data.store.TransformingHandler
import errors.SuppressionHelper
import io.config.readIntProperty
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.withCharset
import io.ktor.utils.io.ByteReadChannel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.nio.channels.Channels
import java.nio.channels.Pipe
import javax.net.SocketFactory
import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking
import net.quavotia.ConnectErrorWithCause
import net.quavotia.SocketTimeoutWithCause
import net.seldevo.RouteDatabase
import net.seldevo.RouteException
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.Protocol
import okhttp3.Route
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import typeinfo.createTypeInfo
import typeinfo.isOfType
import util.random.ThreadLocalRandomSource

class LibraryPiecesJvmTest {

    @Test
    fun textContentEncodesWithTheContentTypeCharset() {
        // é takes two bytes in UTF-8, the encoding the first content type is expected to use. With
        // ISO-8859-1 it is the single byte 0xE9.
        val utf8 = TextContent("é", ContentType.Text.Plain)
        assertArrayEquals("é".toByteArray(), utf8.bytes)
        assertEquals(2L, utf8.contentLength)
        val latin1 = TextContent("é", ContentType.Text.Plain.withCharset(Charsets.ISO_8859_1))
        assertArrayEquals(byteArrayOf(0xE9.toByte()), latin1.bytes)
        assertEquals(3L, ByteArrayContent(byteArrayOf(1, 2, 3)).contentLength)
    }

    @Test
    fun copyChannelStopsAtTheLimitAndRejectsBadArguments() = runBlocking<Unit> {
        val all = ByteArrayOutputStream()
        // With no limit, the whole 11-byte text is copied and the count is returned. A limit of 5
        // stops after "hello".
        assertEquals(11L, ByteReadChannel("hello world".toByteArray()).copyChannel(Channels.newChannel(all)))
        assertEquals("hello world", all.toString())
        val part = ByteArrayOutputStream()
        assertEquals(5L, ByteReadChannel("hello world".toByteArray()).copyChannel(Channels.newChannel(part), 5))
        assertEquals("hello", part.toString())
        // A negative limit and a non-blocking target channel are both rejected with
        // IllegalArgumentException.
        val source = ByteReadChannel("x".toByteArray())
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { source.copyChannel(Channels.newChannel(part), -1) }
        }
        val nonBlocking = Pipe.open().sink().apply { configureBlocking(false) }
        assertThrows(IllegalArgumentException::class.java) { runBlocking { source.copyChannel(nonBlocking) } }
    }

    @Test
    fun readIntPropertyFallsBackOnMissingOrUnreadableValues() {
        // The property read is the short name with io.ktor.utils.io. put in front. A missing or
        // non-numeric value gives the default 8.
        val key = "io.ktor.utils.io.libTestSize"
        assertEquals(8, readIntProperty("libTestSize", 8))
        System.setProperty(key, "42")
        assertEquals(42, readIntProperty("libTestSize", 8))
        System.setProperty(key, "forty-two")
        assertEquals(8, readIntProperty("libTestSize", 8))
        System.clearProperty(key)
    }

    @Test
    fun webSocketCapabilityIsAnEngineCapabilityKey() {
        // The capability value set on the request builder is read back unchanged.
        val request = HttpRequestBuilder().apply { setCapability(WebSocketCapability, Unit) }
        assertEquals(Unit, request.getCapabilityOrNull(WebSocketCapability))
    }

    @Test
    fun typeInfoAndIsOfType() {
        // isOfType accepts subtypes: a String counts as a CharSequence.
        assertTrue("text".isOfType(CharSequence::class))
        assertFalse(1.isOfType(String::class))
        val info = createTypeInfo(String::class.java, String::class, typeOf<String>())
        assertEquals(String::class, info.type)
        assertEquals(typeOf<String>(), info.kotlinType)
    }

    @Test
    fun routeDatabaseAndRouteExceptionKeepTheFailures() {
        // The address carries only host, port 8080 and defaults. A second Route built from equal
        // parts is found in the database, so routes are matched by value.
        val address = Address("127.0.0.1", 8080, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
            Authenticator.NONE, null, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault())
        val route = Route(address, Proxy.NO_PROXY, InetSocketAddress("127.0.0.1", 8080))
        val routes = RouteDatabase()
        routes.addFailure(route)
        assertTrue(routes.containsFailure(Route(address, Proxy.NO_PROXY, InetSocketAddress("127.0.0.1", 8080))))
        routes.removeFailure(route)
        assertFalse(routes.containsFailure(route))

        // The first exception stays the cause. Later ones become its suppressed exceptions in
        // order, and lastConnectException follows the newest one.
        val first = ConnectErrorWithCause("refused", IOException("reset"))
        val error = RouteException(first)
        assertSame(first, error.lastConnectException)
        val second = SocketTimeoutWithCause("slow", IOException("timeout"))
        val third = IOException("unreachable")
        error.addConnectException(second)
        error.addConnectException(third)
        assertSame(first, error.cause)
        assertSame(third, error.lastConnectException)
        assertEquals(listOf(second, third), first.suppressed.toList())
        assertEquals("reset", first.cause?.message)
        assertEquals("timeout", second.cause?.message)
    }

    @Test
    fun corruptionHandlersRethrowOrReplace() = runBlocking<Unit> {
        // The rethrowing handler throws the same exception instance. The transforming handler
        // returns its lambda's value, built here from the message.
        val corruption = CorruptionException("bad file", null)
        val thrown = runCatching { RethrowingHandler<String>().handleCorruption(corruption) }.exceptionOrNull()
        assertSame(corruption, thrown)
        assertEquals("fresh: bad file", TransformingHandler<String> { "fresh: ${it.message}" }.handleCorruption(corruption))
    }

    @Test
    fun threadLocalRandomSourceKeepsRanges() {
        val random = ThreadLocalRandomSource()
        // Upper bounds are exclusive, so a range holding one value always returns its lower bound.
        // An empty range such as 3 to 3 throws.
        assertEquals(5, random.nextInt(5, 6))
        assertEquals(7L, random.nextLong(7L, 8L))
        assertThrows(IllegalArgumentException::class.java) { random.nextInt(3, 3) }
        repeat(100) { assertTrue(random.nextDouble() in 0.0..<1.0) }
    }

    @Test
    fun atomicMapHolderIsEmptyUntilFilled() {
        // A new holder has no entries, so any key reads as null.
        assertNull(AtomicMapHolder<String, Int>()["missing"])
    }

    @Test
    fun suppressionHelperAndStrategyAttachFailures() {
        // The helper and the strategy it creates both attach to the same cause, in call order.
        val cause = IOException("first")
        val helper = SuppressionHelper()
        helper.addSuppressed(cause, IOException("by reflection"))
        val strategy: SuppressionStrategy = helper.createStrategy()
        strategy.addSuppressed(cause, IOException("no SDK level here"))
        assertEquals(listOf("by reflection", "no SDK level here"), cause.suppressed.map { it.message })
    }
}
