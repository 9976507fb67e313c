/*
 * Coroutine dispatcher that passes each runnable to its own Scheduler, built from the
 * constructor's pool sizes, keep-alive time and name, and closes that Scheduler when closed.
 */
package dispatch

import kotlin.coroutines.CoroutineContext

import coroutines.ExecutorDispatcher

internal open class SchedulerDispatcher(
    corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
    maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
    idleWorkerKeepAliveNs: Long = SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS,
    schedulerName: String = "CoroutineScheduler"
) : ExecutorDispatcher() {

    override fun dispatch(context: CoroutineContext, runnable: Runnable) {
        // The coroutine context is ignored; every task uses SchedulerDefaults.TASK_MODE.
        scheduler.dispatch(runnable, SchedulerDefaults.TASK_MODE)
    }

    override fun close() {
        scheduler.close()
    }

    internal val scheduler = Scheduler(
        corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName
    )
}
