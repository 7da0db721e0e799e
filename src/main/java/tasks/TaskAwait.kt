package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits for completion of the task without blocking a thread.
 *
 *
 * This suspending function is cancellable.
 * If the current coroutine is cancelled while this suspending function is waiting,
 * the waiting continuation is cancelled immediately.
 *
 * If the task is complete, but its execution fails with exception this exception is thrown.
 * If the task was cancelled, a [CancellationException] is thrown.
 */
suspend fun <T> Task<T>.await() =
    awaitWithCancellation(null)

/**
 * Implements [Task.await]; [cancellationSignal], if given, is notified
 * when the waiting coroutine is cancelled.
 */
private suspend fun <T> Task<T>.awaitWithCancellation(cancellationSignal: CancellationTokenSource?): T =
    if (isComplete) {
      // A non-null exception is checked first, so a failed task throws it rather than
      // CancellationException.
      val e = exception
      if (e == null) {
        if (isCanceled) {
          throw CancellationException("Task $this was cancelled normally.")
        } else {
          // The task result is platform-typed; the cast to T is unchecked at runtime.
          @Suppress("UNCHECKED_CAST")
          result as T
        }
      } else {
        throw e
      }
    } else {
      suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor, OnCompleteListener {
          val e = it.exception
          if (e == null) {
            if (it.isCanceled) {
              // A cancelled task cancels the coroutine, matching the CancellationException of the
              // already-complete branch.
              cont.cancel()
            } else {
              @Suppress("UNCHECKED_CAST")
              cont.resume(it.result as T)
            }
          } else {
            cont.resumeWithException(e)
          }
        })
        // The listener stays registered either way; coroutine cancellation only calls cancel() on the
        // signal, when one is given.
        cancellationSignal?.let{ cont.invokeOnCancellation { cancellationSignal.cancel() } }
      }
    }
