/*
 * Suspends a coroutine until a Play Services Task completes.
 */
package coroutines.tasks

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object TaskAwaiter {
    /**
     * Resumes with the result on success; otherwise resumes with the task's exception, or with a
     * RuntimeException if it has none. The wait cannot be cancelled.
     */
    suspend fun <T> await(task: Task<T>): T = suspendCoroutine { cont ->
        task.addOnCompleteListener { t ->
            if (t.isSuccessful) cont.resume(t.result)
            else cont.resumeWithException(t.exception ?: RuntimeException("Unknown task exception"))
        }
    }
}

/**
 * The extension form that callers use: `task.awaitResult()`.
 */
suspend fun <T> Task<T>.awaitResult(): T = TaskAwaiter.await(this)
