/*
 * Robolectric tests for the await extension on Google Play services Tasks: a finished task returns
 * or throws at once, a pending one suspends the coroutine until it completes, and cancelling the
 * task cancels the waiter.
 */
package tasks

import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskAwaitTest {
    private val failure = IllegalStateException("failed")

    @Test
    fun awaitOnACompleteTaskGivesItsResultOrThrows() = runBlocking {
        assertEquals(5, Tasks.forResult(5).await())
        // The same exception instance comes back; the inner runBlocking is needed because
        // assertThrows takes a plain lambda.
        assertSame(failure, assertThrows(IllegalStateException::class.java) { runBlocking { Tasks.forException<Int>(failure).await() } })
        assertThrows(CancellationException::class.java) { runBlocking { Tasks.forCanceled<Int>().await() } }
        // Makes the block return Unit, because JUnit rejects a test method that returns a value.
        Unit
    }

    @Test
    fun awaitOnAPendingTaskSuspendsUntilItCompletes() = runBlocking {
        val source = TaskCompletionSource<Int>()
        // UNDISPATCHED runs up to the first suspension at once, so the await is already waiting
        // when checked.
        val result = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        assertFalse(result.isCompleted)
        source.setResult(7)
        assertEquals(7, result.await())

        val failing = TaskCompletionSource<Int>()
        // runCatching keeps the failure as the deferred's value so it can be compared.
        val failed = async(start = CoroutineStart.UNDISPATCHED) { runCatching { failing.task.await() } }
        failing.setException(failure)
        assertSame(failure, failed.await().exceptionOrNull())
    }

    @Test
    fun cancellingAPendingTaskCancelsTheWaitingCoroutine() = runBlocking {
        val cancellation = CancellationTokenSource()
        val source = TaskCompletionSource<Int>(cancellation.token)
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { source.task.await() }
        cancellation.cancel()
        // Drains the main looper before join, so callbacks queued there by the cancellation get to
        // run.
        shadowOf(Looper.getMainLooper()).idle()
        waiting.join()
        assertTrue(waiting.isCancelled)
    }
}
