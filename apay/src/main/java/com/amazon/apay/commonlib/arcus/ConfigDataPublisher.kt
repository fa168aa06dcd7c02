/*
 * Wraps WorkManager so that at most one periodic AppConfigWorker job exists, under the unique name
 * WORKER_TAG. Scheduling builds a request that needs a connected network and uses linear backoff,
 * then enqueues it with REPLACE, so a new interval supersedes the current job. Cancelling removes
 * the job under the same name. Both calls record a metric first and return the WorkManager
 * Operation for callers to observe.
 */
package com.amazon.apay.commonlib.arcus

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG
import com.amazon.apay.commonlib.constants.Constants.PERIODIC_REQUEST_CANCELLED
import com.amazon.apay.commonlib.constants.Constants.PERIODIC_REQUEST_SCHEDULED
import com.amazon.apay.commonlib.constants.Constants.WORKER_TAG
import com.amazon.apay.commonlib.utils.InstrumentUtil
import java.util.concurrent.TimeUnit

/**
 * Publisher to start a worker
 */
class ConfigDataPublisher(val context: Context) {
    /**
     * Fetched once at construction and shared by scheduling and cancelling.
     */
    private val workManager: WorkManager = WorkManager.getInstance(context)

    /**
     * Function that will schedule [AppConfigWorker] for every [syncIntervalInMillis]
     */
    fun scheduleArcusPeriodicWorker(syncIntervalInMillis: Long): Operation {
        InstrumentUtil.addMetricEvent(
            PERIODIC_REQUEST_SCHEDULED, ARCUS_CONFIG, context
        )
        val periodicSyncRequestWorker =
            createPeriodicWorkRequest(
                AppConfigWorker::class.java,
                syncIntervalInMillis
            ).build()

        // With REPLACE, scheduling again, for example with 900000 while a 1800000 job exists,
        // cancels the old job and enqueues the new one.
        return enqueueWork(periodicSyncRequestWorker, WORKER_TAG);
    }

    /**
     * Function that will cancel and remove the unique [WORKER_TAG] worker
     */
    fun cancelArcusPeriodicWorker(): Operation {
        InstrumentUtil.addMetricEvent(
            PERIODIC_REQUEST_CANCELLED, ARCUS_CONFIG, context
        )
        // Cancels by unique name, so any job enqueued under WORKER_TAG is removed.
        return workManager.cancelUniqueWork(WORKER_TAG)
    }

    /**
     * Enqueue worker for regular interval period in milliseconds
     */
    private fun enqueueWork(
        periodicSyncRequestWorker: PeriodicWorkRequest,
        uniqueWorkerName: String
    ) = workManager.enqueueUniquePeriodicWork(
        uniqueWorkerName,
        ExistingPeriodicWorkPolicy.REPLACE,
        periodicSyncRequestWorker
    )

    /**
     * WorkManager enforces a minimum periodic interval of 15 minutes, so shorter values are
     * clamped. Linear backoff with a 10000 ms base gives delays of 10, 20 and 30 seconds on
     * successive retry results.
     */
    private fun <T : Worker> createPeriodicWorkRequest(
        worker: Class<T>,
        syncIntervalInMillis: Long
    ) = PeriodicWorkRequest.Builder(worker, syncIntervalInMillis, TimeUnit.MILLISECONDS)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(
            BackoffPolicy.LINEAR,
            10000L,
            TimeUnit.MILLISECONDS
        )
}
