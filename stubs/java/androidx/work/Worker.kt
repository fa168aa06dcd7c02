// Stand-in for androidx.work's workers (see WorkManager.kt).
package androidx.work

import android.content.Context

abstract class ListenableWorker(context: Context, workerParams: WorkerParameters) {
    abstract fun doWork(): Result

    abstract class Result private constructor() {
        class Success : Result()
        class Failure : Result()

        companion object {
            @JvmStatic
            fun success(): Result = Success()

            @JvmStatic
            fun failure(): Result = Failure()
        }
    }
}

abstract class Worker(context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams)

class WorkerParameters(val inputData: Data)

class Data private constructor(private val values: Map<String, String?>) {
    fun getString(key: String): String? = values[key]

    class Builder {
        private val values = HashMap<String, String?>()

        fun putString(key: String, value: String?): Builder = apply { values[key] = value }

        /**
         * There is no size limit here, unlike androidx.work, whose build throws when the data
         * serializes to more than 10240 bytes.
         */
        fun build(): Data = Data(HashMap(values))
    }
}

/** Returned by the enqueue and cancel calls; nothing reads it. */
class Operation
