package app.anr.monitor

import com.facebook.internal.instrument.InstrumentData as AnrReport
import com.facebook.internal.instrument.InstrumentUtility as ReportUtils
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import com.facebook.GraphResponse
import com.facebook.FacebookSdk as SdkContext
import org.json.JSONArray
import org.json.JSONException

/**
 * Uploads stored ANR reports and starts the watchdog, both at most once per process.
 */
internal object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashLogger.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            // getAndSet makes any later call return here, so the watchdog is never scheduled
            // twice.
            if (started.getAndSet(true)) return
            if (SdkContext.getAutoLogAppEventsEnabled()) {
                uploadReports()
            }
            // The watchdog starts even when ANR upload is disabled; only uploading is gated.
            AnrWatchdog.start()
        } catch (t: Throwable) {
            CrashLogger.handleThrowable(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashLogger.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            if (Utility.isDataProcessingRestricted) return
            // Invalid files are dropped before sorting, and the order comes from
            // AnrReport.compare.
            val anrReports = ReportUtils.listAnrReportFiles()
                .map { AnrReport.Builder.load(it) }
                .filter { it.isValid }
                .sortedWith { o1: AnrReport, o2: AnrReport ->
                    compareReports(
                        o1,
                        o2
                    )
                }
            val tmp = JSONArray()
            // Sends at most five reports; with 8 valid reports, indices 0 to 4 go out.
            for (i in 0 until min(anrReports.size, 5)) {
                tmp.put(anrReports[i])
            }
            ReportUtils.sendReports("anr_reports", tmp) { res ->
                run {
                    handleUploadResponse(anrReports.take(tmp.length()), res)
                }
            }
        } catch (t: Throwable) {
            CrashLogger.handleThrowable(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    private fun compareReports(o1: AnrReport, o2: AnrReport): Int {
        // Returning 0 treats both reports as equal, so a failing compare does not abort the sort.
        if (CrashLogger.isObjectCrashing(AnrReportUploader::class.java)) return 0
        try {
            return o1.compareTo(o2)
        } catch (t: Throwable) {
            CrashLogger.handleThrowable(t, AnrReportUploader::class.java)
            return 0
        }
    }

    @JvmStatic
    private fun handleUploadResponse(validReports: List<AnrReport>, res: GraphResponse) {
        if (CrashLogger.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            try {
                // Files are deleted only on an error-free response whose success is true; a
                // missing or non-boolean success throws JSONException and keeps them.
                if (res.error == null && res.jsonObject?.getBoolean("success") == true) {
                    validReports.forEach { it.clear() }
                }
            } catch (e: JSONException) {
            }
        } catch (t: Throwable) {
            CrashLogger.handleThrowable(t, AnrReportUploader::class.java)
        }
    }
}
