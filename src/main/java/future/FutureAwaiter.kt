/*
 * Turns a k_2 task into a suspending call: when k() is true the outcome is read at once, otherwise
 * the coroutine waits on a ResumeListener passed to b.
 */
package future

import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import m3.k_2

/**
 * Suspends until the task completes and returns its result.
 */
suspend fun <T> k_2<T>.awaitResult(): T {
    if (this.k()) {
        // A non-null g() is thrown before j() or h() are checked.
        this.g()?.let { throw it }
        if (this.j()) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            return h()
        }
    } else {
        return suspendCancellableCoroutine {
            this.b(
                DirectExecutor,
                ResumeListener(it)
            )
        }
    }
}
