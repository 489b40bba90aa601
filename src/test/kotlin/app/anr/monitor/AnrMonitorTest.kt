/*
 * Robolectric tests of ANR report upload and of the ANR watchdog. facebook-core sends its Graph
 * requests to a local HTTPS server, which records each instruments post and answers with the reply
 * the test sets. ErrorStateShadow returns the test's error states only to the thread named
 * CHECKER. Calls from any other thread, the watchdog's own polls, are timed and get an empty list.
 * Report files live in facebook-core's instrument report directory, which is emptied before each
 * test.
 */
package app.anr.monitor

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentUtility
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/**
 * The thread name tells the shadow whether the test or the running watchdog is asking.
 */
const val CHECKER = "anr-check"

/** Gives ActivityManager a list of processes in an error state (Robolectric has none). */
@Implements(ActivityManager::class)
class ErrorStateShadow : ShadowActivityManager() {
    @Implementation
    fun getProcessesInErrorState(): List<ProcessErrorStateInfo> {
        // Only the test's checker thread sees the configured errors, so the background watchdog
        // never writes reports while a test counts files.
        if (Thread.currentThread().name == CHECKER) return errors
        polls += System.nanoTime() // the watchdog's own thread
        return emptyList()
    }

    companion object {
        /**
         * Set by each test; setUp resets it to empty.
         */
        var errors = listOf<ProcessErrorStateInfo>()
        /**
         * Holds the System.nanoTime of each watchdog poll; a CopyOnWriteArrayList because the
         * watchdog thread appends while the test thread reads.
         */
        val polls = CopyOnWriteArrayList<Long>()
    }
}

/** facebook-core set up as an app does, its Graph domain pointed at a TLS server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ErrorStateShadow::class])
class AnrMonitorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val am get() = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val dir get() = InstrumentUtility.getInstrumentReportDir()!!
    /**
     * Sorted so that assertions on file names do not depend on directory order.
     */
    private fun names() = dir.list()!!.sorted()

    @Before
    fun setUp() {
        // "graph." + domain gives graph.local@127.0.0.1:port: the host is 127.0.0.1.
        FacebookSdk.setFacebookDomain("local@127.0.0.1:${server.address.port}")
        // This id matches the path "/1234567890/instruments" that the server records.
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("client-token")
        // An inline executor runs facebook-core's background tasks on the calling thread, so an
        // upload has finished when the call returns.
        FacebookSdk.setExecutor { it.run() }
        FacebookSdk.sdkInitialize(app)
        // Report files from an earlier test would change the counts and the sent timestamps.
        dir.listFiles()!!.forEach { it.delete() }
        posts.clear()
        reply = 200 to """{"success":true}"""
        ErrorStateShadow.errors = emptyList()
    }

    private fun writeReports() {
        // Writes six valid reports with timestamps 1 to 6, and report 99, which has no callstack.
        // That makes seven files.
        for (t in 1..6) File(dir, "anr_log_$t.json").writeText("""{"timestamp":$t,"reason":"r","callstack":"[\"at a.B\"]"}""")
        File(dir, "anr_log_99.json").writeText("""{"timestamp":99,"reason":"no callstack"}""")
    }

    private fun upload() {
        AnrReportUploader.uploadReports()
        // Idling runs the work that the upload posts to the main looper, such as handling the
        // reply.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Gives one list per post with every timestamp in the order it appears; \W+ skips the quote
     * and colon, so "timestamp":6 yields 6.
     */
    private fun sentTimestamps() = posts.map { p -> Regex("timestamp\\W+(\\d+)").findAll(p).map { it.groupValues[1].toInt() }.toList() }

    @Test
    fun uploadSendsTheFiveNewestValidReportsAndDeletesTheSentOnSuccess() {
        writeReports()
        upload()
        // One post holds the five newest valid reports, newest first: 99 has no callstack and is
        // left out, and report 1 is sixth.
        assertEquals(listOf(listOf(6, 5, 4, 3, 2)), sentTimestamps())
        assertTrue(posts[0].contains("anr_reports="))
        // the unsent oldest stays for the next upload
        assertEquals(listOf("anr_log_1.json", "anr_log_99.json"), names())
    }

    @Test
    fun failedReplyKeepsTheFiles() {
        writeReports()
        // A reply of success false and an HTTP 500 both count as failed uploads.
        for (failure in listOf(200 to """{"success":false}""", 500 to """{"error":{"message":"down","code":1}}""")) {
            reply = failure
            upload()
            // After a failed upload, all seven files remain.
            assertEquals(7, names().size)
        }
        // Each attempt still reached the server.
        assertEquals(2, posts.size)
    }

    /**
     * A process error state with the given uid and condition and an input-dispatch timeout
     * message.
     */
    private fun errorState(uid: Int, condition: Int) = ProcessErrorStateInfo().also {
        it.uid = uid
        it.condition = condition
        it.shortMsg = "Input dispatching timed out"
    }

    /** Hangs the main thread in [hang] while another thread runs the watchdog's check [checks] times. */
    private fun hangWhileChecking(hang: (() -> Unit) -> Unit, checks: Int = 1): List<Int> {
        // Called on the test's thread, which is the Robolectric main thread that the watchdog
        // inspects.
        val main = Thread.currentThread()
        val written = CopyOnWriteArrayList<Int>()
        val done = CountDownLatch(1)
        thread(name = CHECKER) {
            // The main thread enters TIMED_WAITING only once hang has reached done.await, so the
            // checks see it blocked there.
            while (main.state != Thread.State.TIMED_WAITING) Thread.sleep(5)
            repeat(checks) {
                AnrWatchdog.checkProcessErrors(am)
                // Records how many reports this check wrote, then deletes them so the next check
                // starts from an empty directory.
                written += names().size
                dir.listFiles()!!.forEach(File::delete)
            }
            done.countDown()
        }
        // hang decides what is on the main thread's stack while it waits; the 20 second limit
        // fails the test if the checker never finishes.
        hang { assertTrue(done.await(20, TimeUnit.SECONDS)) }
        // Holds one file count per check, in order.
        return written
    }

    /** facebook-core's code is on the hung main thread (its initialized callback runs inline). */
    private val insideSdk: (() -> Unit) -> Unit = { wait -> FacebookSdk.sdkInitialize(app) { wait() } }

    @Test
    fun watchdogWritesOneReportPerMainThreadTrace() {
        ErrorStateShadow.errors = listOf(errorState(Process.myUid(), ProcessErrorStateInfo.NOT_RESPONDING))
        // The first check writes one report; the second sees the same hang and writes none.
        assertEquals(listOf(1, 0), hangWhileChecking(insideSdk, checks = 2))
    }

    @Test
    fun watchdogIgnoresOtherUidsConditionsAndTracesWithoutSdkCode() {
        ErrorStateShadow.errors = listOf(
            errorState(Process.myUid() + 1, ProcessErrorStateInfo.NOT_RESPONDING),
            errorState(Process.myUid(), ProcessErrorStateInfo.CRASHED),
        )
        // An error for another uid and a CRASHED condition both give no report.
        assertEquals(listOf(0), hangWhileChecking(insideSdk))
        ErrorStateShadow.errors = listOf(errorState(Process.myUid(), ProcessErrorStateInfo.NOT_RESPONDING))
        // A hang with no facebook-core frames on the main thread gives no report.
        assertEquals(listOf(0), hangWhileChecking({ wait -> wait() }))
        // With no ActivityManager, the check writes nothing and does not throw.
        AnrWatchdog.checkProcessErrors(null)
        assertEquals(emptyList<String>(), names())
    }

    @Test
    fun initializeUploadsAndStartsTheWatchdogOnce() {
        writeReports()
        AnrReportUploader.initialize()
        // A second initialize must neither upload again nor start a second watchdog.
        AnrReportUploader.initialize()
        shadowOf(Looper.getMainLooper()).idle()
        // One post shows the second call did not upload again.
        assertEquals(1, posts.size)
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to five seconds for two watchdog polls; with fewer, the destructuring below
        // throws.
        while (ErrorStateShadow.polls.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // One schedule polls every 500 ms; a second one would poll again at once.
        val (first, second) = ErrorStateShadow.polls
        // 400,000,000 ns is 400 ms, allowing some slack on the 500 ms period.
        assertTrue(second - first >= 400_000_000)
    }

    companion object {
        /**
         * The server thread appends posts while the test thread reads them.
         */
        val posts = CopyOnWriteArrayList<String>()
        /**
         * Volatile because the server thread reads it on each instruments request.
         */
        @Volatile var reply = 200 to "{}"
        private const val PASS = "test-pass"
        /**
         * Kept so tearDown can restore the JVM-wide default after the server replaces it.
         */
        private val defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory()

        /** A self-signed certificate for 127.0.0.1, made by the JDK's keytool, trusted by this JVM. */
        private val tls: SSLContext by lazy {
            // Only the path is kept: the empty temp file is removed so keytool creates the
            // keystore, and the path is marked for deletion at exit.
            val file = File.createTempFile("anr-tls", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(keytool, "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12",
                "-storepass", PASS, "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1")
                .inheritIO().start().waitFor()
            val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
            SSLContext.getInstance("TLS").apply {
                // The one keystore serves as both the server's key and the client's trust, so the
                // self-signed certificate is accepted.
                init(KeyManagerFactory.getInstance("SunX509").apply { init(store, PASS.toCharArray()) }.keyManagers,
                    TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
            }
        }

        val server: HttpsServer by lazy {
            // HttpsURLConnection connections in this JVM now trust the test certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
            // Port 0 makes the system pick a free port, which setUp reads into the Graph domain.
            HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                httpsConfigurator = HttpsConfigurator(tls)
                createContext("/") { ex ->
                    val raw = ex.requestBody.let { if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it }
                    // Only posts to the instruments path are recorded and get the test's reply;
                    // other Graph calls get 200 with an empty JSON object.
                    val instruments = ex.requestURI.path.endsWith("/1234567890/instruments")
                    if (instruments) posts += URLDecoder.decode(raw.readBytes().decodeToString(), "UTF-8")
                    val (code, body) = if (instruments) reply else 200 to "{}"
                    ex.sendResponseHeaders(code, body.length.toLong())
                    ex.responseBody.use { it.write(body.toByteArray()) }
                }
                start()
            }
        }

        @AfterClass
        @JvmStatic
        fun tearDown() {
            // Stopping the server here would first start it if no test had used it, since it is
            // created lazily.
            server.stop(0)
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls)
        }
    }
}
