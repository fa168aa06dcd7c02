// Stand-in for androidx.work (WorkManager), which no registry here serves: a small working
// WorkManager with only the members that the library calls. Each request runs its worker on a
// daemon background thread after the request's initial delay, a periodic one again every interval.
package androidx.work

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class WorkManager private constructor(private val context: Context) {
    private val scheduler = Executors.newScheduledThreadPool(2) { runnable ->
        Thread(runnable, "WorkManager").apply { isDaemon = true }
    }
    private val uniqueWork = HashMap<String, ScheduledFuture<*>>()

    fun enqueueUniqueWork(
        uniqueWorkName: String,
        existingWorkPolicy: ExistingWorkPolicy,
        request: OneTimeWorkRequest
    ): Operation = enqueue(uniqueWorkName) {
        scheduler.schedule({ run(request) }, request.initialDelayMillis, TimeUnit.MILLISECONDS)
    }

    fun enqueueUniquePeriodicWork(
        uniqueWorkName: String,
        existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
        request: PeriodicWorkRequest
    ): Operation = enqueue(uniqueWorkName) {
        scheduler.scheduleWithFixedDelay(
            { run(request) }, request.initialDelayMillis, request.intervalMillis, TimeUnit.MILLISECONDS
        )
    }

    /** Cancels what is queued under the name; a run already going finishes. */
    @Synchronized
    fun cancelUniqueWork(uniqueWorkName: String): Operation {
        uniqueWork.remove(uniqueWorkName)?.cancel(false)
        return Operation()
    }

    /** Both policies that the library passes are REPLACE: what is queued under the name goes. */
    @Synchronized
    private fun enqueue(uniqueWorkName: String, schedule: () -> ScheduledFuture<*>): Operation {
        cancelUniqueWork(uniqueWorkName)
        uniqueWork[uniqueWorkName] = schedule()
        return Operation()
    }

    private fun run(request: WorkRequest): ListenableWorker.Result = try {
        request.workerClass
            .getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters(request.inputData))
            .doWork()
    } catch (e: Throwable) {
        ListenableWorker.Result.failure()
    }

    companion object {
        private var instance: WorkManager? = null

        /** One instance for the application; a new application (a new test) gets a new one. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val applicationContext = context.applicationContext
            return instance?.takeIf { it.context === applicationContext }
                ?: WorkManager(applicationContext).also { instance = it }
        }
    }
}
