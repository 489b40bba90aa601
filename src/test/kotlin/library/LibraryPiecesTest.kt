/*
 * Checks two small helpers under Robolectric: awaiting a Play services Task from a coroutine,
 * through both awaitResult and TaskAwaiter.await, and SuppressionStrategy.addSuppressed.
 * Dispatchers.Unconfined runs the async block on the test thread up to its first suspension, so
 * the coroutine is already waiting when the looper is idled and the Deferred can be read with
 * getCompleted right after.
 */
package library

import adn.util.compat.SuppressionStrategy
import android.os.Looper
import com.google.android.gms.tasks.Tasks
import coroutines.tasks.TaskAwaiter
import coroutines.tasks.awaitResult
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    /** Task listeners run on the main looper: start the wait, then let the looper deliver. */
    private fun <T> awaitOnMainLooper(block: suspend () -> T): Deferred<T> =
        CoroutineScope(Dispatchers.Unconfined).async { block() }.also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun taskAwaiterResumesWithTheResultOrTheFailure() {
        assertEquals("id", awaitOnMainLooper { Tasks.forResult("id").awaitResult() }.getCompleted())
        val failure = IOException("no app set id")
        val failed = awaitOnMainLooper { TaskAwaiter.await(Tasks.forException<String>(failure)) }
        // assertSame rather than a message check: the caller must get the very exception the task
        // held, not a wrapper around it.
        assertSame(failure, failed.getCompletionExceptionOrNull())
    }

    @Test
    fun suppressionStrategyAttachesDirectlyAtThisSdkLevel() {
        val cause = IOException("first")
        SuppressionStrategy().addSuppressed(cause, IOException("second"))
        assertEquals("second", cause.suppressed.single().message)
    }
}
