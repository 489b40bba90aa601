/*
 * Stand-in for the ad exchange, the VAST ad server and the tracking endpoint of the SDK example and
 * tests: a small HTTP server on 127.0.0.1 (the JDK's HttpServer). It serves a bid response, the VAST
 * document that the bid response carries, its media file and its end card, and records every other
 * request (VAST pixels, tracking posts) with its body, so a run can print or check what reached it.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class LocalAdServer(private val media: ByteArray = ByteArray(64 * 1024) { (it % 251).toByte() }) : AutoCloseable {

    /** One request that the server recorded: "GET /pixel/impression?..." and its body. */
    data class Hit(val method: String, val uri: String, val body: String) {
        val path: String get() = uri.substringBefore('?')
    }

    val hits = CopyOnWriteArrayList<Hit>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val trackingUrl: String get() = "$baseUrl/track"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    fun hits(path: String): List<Hit> = hits.filter { it.path == path }

    /** The bid response JSON that an exchange hands to the mediation layer; [adm] is its markup. */
    fun bidResponse(adm: String = vast()): String =
        """{"adm":${quote(adm)},"bi":"bid-1","bt":"token-1","bpeextra":"extra-1","sor":"0"}"""

    /** A VAST 3 inline ad: a 10 s skippable linear with its pixels, and an HTML end card. */
    fun vast(): String = """<VAST version="3.0"><Ad id="ad-1"><InLine>
<AdSystem>local</AdSystem><AdTitle>Local ad</AdTitle>
<Impression><![CDATA[$baseUrl/pixel/impression?rid=[REQUESTID]]]></Impression>
<Error><![CDATA[$baseUrl/pixel/error?code=[ERRORCODE]&rid=[REQUESTID]]]></Error>
<Creatives>
<Creative id="creative-1" sequence="1"><Linear skipoffset="00:00:05"><Duration>00:00:10</Duration>
<TrackingEvents>
<Tracking event="start"><![CDATA[$baseUrl/pixel/start]]></Tracking>
<Tracking event="complete"><![CDATA[$baseUrl/pixel/complete?cid=[CREATIVEID]&d=[ASSETDURATION]]]></Tracking>
<Tracking event="skip"><![CDATA[$baseUrl/pixel/skip]]></Tracking>
<Tracking event="close"><![CDATA[$baseUrl/pixel/close]]></Tracking>
</TrackingEvents>
<VideoClicks><ClickThrough><![CDATA[$baseUrl/landing]]></ClickThrough>
<ClickTracking><![CDATA[$baseUrl/pixel/click?rid=[REQUESTID]]]></ClickTracking></VideoClicks>
<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="1280" height="720" bitrate="800"><![CDATA[$baseUrl/media.mp4]]></MediaFile></MediaFiles>
</Linear></Creative>
<Creative id="creative-2" sequence="1"><CompanionAds><Companion width="320" height="480">
<HTMLResource><![CDATA[<html><body style="background:#1e88e5;color:#fff"><h1>End card</h1></body></html>]]></HTMLResource>
<CompanionClickThrough><![CDATA[$baseUrl/landing]]></CompanionClickThrough>
<CompanionClickTracking><![CDATA[$baseUrl/pixel/companion-click]]></CompanionClickTracking>
<TrackingEvents><Tracking event="creativeView"><![CDATA[$baseUrl/pixel/companion-view]]></Tracking></TrackingEvents>
</Companion></CompanionAds></Creative>
</Creatives></InLine></Ad></VAST>"""

    private fun serve(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val uri = exchange.requestURI.toString()
        val (type, reply) = when (uri.substringBefore('?')) {
            "/bid" -> "application/json" to bidResponse().encodeToByteArray()
            "/vast.xml" -> "application/xml" to vast().encodeToByteArray()
            "/media.mp4" -> "video/mp4" to media
            "/landing" -> "text/html" to "<html><body>Landing page</body></html>".encodeToByteArray()
            else -> {
                hits += Hit(exchange.requestMethod, uri, body)
                null to ByteArray(0)
            }
        }
        type?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(200, if (reply.isEmpty()) -1 else reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun quote(text: String): String = buildString {
        append('"')
        text.forEach { c ->
            when (c) {
                '"', '\\' -> append('\\').append(c)
                '\n' -> append("\\n")
                else -> append(c)
            }
        }
        append('"')
    }

    override fun close() = server.stop(0)
}
