package tasks

import java.util.concurrent.Executor

/**
 * An [Executor] that just directly runs the command in the calling thread.
 *
 * This class is safe to be used from any thread.
 */
internal object DirectExecutor : Executor {
  override fun execute(runnable: Runnable) {
    // Runs synchronously, so any exception from the runnable reaches the caller.
    runnable.run()
  }
}
