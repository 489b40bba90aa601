/*
 * Polls the system's list of processes in an error state, finds this app's processes marked not
 * responding, and saves a report for each new main-thread stack trace that InstrumentUtility ties
 * to the SDK. start schedules checkRunnable. That runnable calls checkAnr, which gets the
 * ActivityManager and passes it to checkProcessErrors. lastReport holds the last saved trace, so a
 * hang seen on consecutive polls is stored once. The saved reports are what AnrReportUploader
 * later sends.
 */
package app.anr.monitor

import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.facebook.FacebookSdk

internal object AnrWatchdog {
    /**
     * Only error states carrying this app's uid are considered.
     */
    private val uid: Int = Process.myUid()
    /**
     * A single thread runs every check, so checks never overlap.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Updated only when a report is saved, and a trace equal to it is skipped.
     */
    private var lastReport: String? = ""

    @JvmStatic
    private fun checkAnr() {
        // Once CrashShieldHandler has flagged this object, every entry point returns at once.
        if (CrashShieldHandler.isObjectCrashing(AnrWatchdog::class.java)) return
        try {
            val manager =
                FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(manager)
        } catch (e: Exception) {
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrWatchdog::class.java)
        }
    }

    private val checkRunnable = Runnable {
        checkAnr()
    }

    @JvmStatic
    fun checkProcessErrors(am: ActivityManager?) {
        if (CrashShieldHandler.isObjectCrashing(AnrWatchdog::class.java)) return
        try {
            if (am == null) {
                return
            }
            // A null list means no process is in an error state.
            val processes = am.processesInErrorState ?: return
            processes.forEach { process ->
                if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                    && process.uid == uid
                ) {
                    // The trace is taken live from this process's main thread, not from the error
                    // info.
                    val mainThread = Looper.getMainLooper().thread
                    val stackTrace = InstrumentUtility.getStackTrace(mainThread)
                    // skip same anr error trace
                    if (stackTrace != lastReport && InstrumentUtility.isSDKRelatedThread(mainThread)) {
                        lastReport = stackTrace
                        InstrumentData.Builder.build(process.shortMsg, stackTrace).save()
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrWatchdog::class.java)
        }
    }


    @JvmStatic
    fun start() {
        if (CrashShieldHandler.isObjectCrashing(AnrWatchdog::class.java)) return
        try {
            // The first check runs immediately, and each later one starts 500 ms after the
            // previous one finishes.
            scheduler.scheduleWithFixedDelay(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrWatchdog::class.java)
        }
    }
}
