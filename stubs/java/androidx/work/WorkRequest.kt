// Stand-in for androidx.work's requests and their settings (see WorkManager.kt). Constraints and
// backoff are taken but not applied: the stand-in runs every request as soon as it is due.
package androidx.work

import java.util.concurrent.TimeUnit

enum class NetworkType { CONNECTED }

enum class BackoffPolicy { LINEAR }

enum class ExistingWorkPolicy { REPLACE }

enum class ExistingPeriodicWorkPolicy { REPLACE }

class Constraints private constructor() {
    class Builder {
        fun setRequiredNetworkType(networkType: NetworkType): Builder = this

        fun build(): Constraints = Constraints()
    }
}

abstract class WorkRequest(
    val workerClass: Class<out ListenableWorker>,
    val inputData: Data,
    val initialDelayMillis: Long
)

class OneTimeWorkRequest private constructor(
    workerClass: Class<out ListenableWorker>,
    inputData: Data,
    initialDelayMillis: Long
) : WorkRequest(workerClass, inputData, initialDelayMillis) {

    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var inputData = Data.Builder().build()
        private var initialDelayMillis = 0L

        fun setConstraints(constraints: Constraints): Builder = this

        fun setInputData(data: Data): Builder = apply { inputData = data }

        fun setInitialDelay(duration: Long, unit: TimeUnit): Builder =
            apply { initialDelayMillis = unit.toMillis(duration) }

        fun build(): OneTimeWorkRequest = OneTimeWorkRequest(workerClass, inputData, initialDelayMillis)
    }
}

class PeriodicWorkRequest private constructor(
    workerClass: Class<out ListenableWorker>,
    val intervalMillis: Long
) : WorkRequest(workerClass, Data.Builder().build(), 0L) {

    class Builder(
        private val workerClass: Class<out ListenableWorker>,
        repeatInterval: Long,
        repeatIntervalTimeUnit: TimeUnit
    ) {
        /**
         * The interval is kept as given, unlike androidx.work, which raises any interval under 15
         * minutes to 15 minutes.
         */
        private val intervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval)

        fun setConstraints(constraints: Constraints): Builder = this

        fun setBackoffCriteria(backoffPolicy: BackoffPolicy, backoffDelay: Long, timeUnit: TimeUnit): Builder = this

        fun build(): PeriodicWorkRequest = PeriodicWorkRequest(workerClass, intervalMillis)
    }
}
