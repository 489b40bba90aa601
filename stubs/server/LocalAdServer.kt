/*
 * Stand-in for the ad exchange, the VAST ad server and the tracking endpoint of the SDK example and
 * tests: a small HTTP server on 127.0.0.1 (the JDK's HttpServer). It serves a bid response, the VAST
 * document that the bid response carries, its media file and its end card, and records every other
 * request (VAST pixels, tracking posts) with its body, so a run can print or check what reached it.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class LocalAdServer(private val media: ByteArray = mp4(seconds = 10)) : AutoCloseable {

    /** One request that the server recorded: "GET /pixel/impression?..." and its body. */
    data class Hit(val method: String, val uri: String, val body: String) {
        val path: String get() = uri.substringBefore('?')
    }

    val hits = CopyOnWriteArrayList<Hit>()
    private val endCard = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().run { color = Color(0x1E88E5); fillRect(0, 0, 320, 480); dispose() }
        javax.imageio.ImageIO.write(image, "png", out)
    }.toByteArray()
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

    /** A VAST 3 inline ad: a 10 s skippable linear with its pixels, and an image end card. */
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
<StaticResource creativeType="image/png"><![CDATA[$baseUrl/endcard.png]]></StaticResource>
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
            "/media.mp4" -> "video/mp4" to media
            "/endcard.png" -> "image/png" to endCard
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

    companion object {
        /**
         * A playable MP4 file: one H.263 video track of [seconds] one-second samples (their bytes
         * are blank, so a player without an H.263 decoder plays it silently, on its own clock).
         */
        fun mp4(seconds: Int): ByteArray {
            fun box(type: String, vararg parts: ByteArray): ByteArray {
                val body = parts.fold(ByteArray(0)) { all, part -> all + part }
                return int(8 + body.size) + type.encodeToByteArray() + body
            }
            val sample = 16
            val header = box("ftyp", "isom".encodeToByteArray(), int(0), "isommp41".encodeToByteArray())
            fun moov(dataOffset: Int) = box(
                "moov",
                box("mvhd", int(0), int(0), int(0), int(1000), int(seconds * 1000), int(0x10000), short(0x100),
                    ByteArray(10), matrix(), ByteArray(24), int(2)),
                box("trak",
                    box("tkhd", int(3), int(0), int(0), int(1), int(0), int(seconds * 1000), ByteArray(8),
                        ByteArray(8), matrix(), int(176 shl 16), int(144 shl 16)),
                    box("mdia",
                        box("mdhd", int(0), int(0), int(0), int(1000), int(seconds * 1000), int(0x55c40000)),
                        box("hdlr", int(0), int(0), "vide".encodeToByteArray(), ByteArray(13)),
                        box("minf", box("stbl",
                            box("stsd", int(0), int(1), box("H263", ByteArray(6), short(1), ByteArray(16),
                                short(176), short(144), int(0x480000), int(0x480000), int(0), short(1),
                                ByteArray(32), short(24), short(-1))),
                            box("stts", int(0), int(1), int(seconds), int(1000)),
                            box("stsc", int(0), int(1), int(1), int(seconds), int(1)),
                            box("stsz", int(0), int(sample), int(seconds)),
                            box("stco", int(0), int(1), int(dataOffset)),
                        )))))
            val moovSize = moov(0).size
            return header + moov(header.size + moovSize + 8) + box("mdat", ByteArray(sample * seconds))
        }

        private fun int(value: Int) = byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())
        private fun short(value: Int) = byteArrayOf((value ushr 8).toByte(), value.toByte())
        private fun matrix() = int(0x10000) + int(0) + int(0) + int(0) + int(0x10000) + int(0) + int(0) + int(0) + int(0x40000000)
    }
}
