/*
 * Uploads stored ANR reports and starts the watchdog that records new ones. initialize runs its
 * body at most once per process: if automatic app-event logging is enabled it first uploads saved
 * reports, then it starts AnrWatchdog polling. uploadReports loads the report files, keeps the
 * valid ones, sorts them, sends at most five under "anr_reports", and clears exactly those sent
 * once the response reports success. Every method checks CrashShieldHandler first and passes any
 * throwable to it instead of letting it propagate.
 */
package app.anr.monitor

import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import com.facebook.GraphResponse
import com.facebook.FacebookSdk
import org.json.JSONArray
import org.json.JSONException

internal object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            // The flag is set before uploading, so a later call is a no-op even if this first
            // attempt threw.
            if (started.getAndSet(true)) return
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                uploadReports()
            }
            AnrWatchdog.start()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            // When processing is restricted, nothing is read or sent.
            if (Utility.isDataProcessingRestricted) return
            // Invalid files are dropped before sorting, and the order comes from
            // InstrumentData.compare.
            val anrReports = InstrumentUtility.listAnrReportFiles()
                .map { InstrumentData.Builder.load(it) }
                .filter { it.isValid }
                .sortedWith { o1: InstrumentData, o2: InstrumentData ->
                    compareReports(
                        o1,
                        o2
                    )
                }
            val reportsJson = JSONArray()
            // Example: with eight valid reports, the first five in sorted order are sent, and the
            // other three stay stored for a later call.
            for (i in 0 until min(anrReports.size, 5)) {
                reportsJson.put(anrReports[i])
            }
            InstrumentUtility.sendReports("anr_reports", reportsJson) { res ->
                run {
                    // take(reportsJson.length()) matches exactly the reports put into the array,
                    // so only sent reports are cleared.
                    handleUploadResponse(anrReports.take(reportsJson.length()), res)
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    private fun compareReports(o1: InstrumentData, o2: InstrumentData): Int {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return 0
        try {
            return o1.compareTo(o2)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportUploader::class.java)
            // Returning 0 makes the sort treat the pair as equal rather than abort.
            return 0
        }
    }

    @JvmStatic
    private fun handleUploadResponse(validReports: List<InstrumentData>, res: GraphResponse) {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            try {
                // If the "success" field is missing or not a boolean, getBoolean throws a
                // JSONException and the reports are kept.
                if (res.error == null && res.jsonObject?.getBoolean("success") == true) {
                    validReports.forEach { it.clear() }
                }
            } catch (e: JSONException) {
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportUploader::class.java)
        }
    }
}
