package com.amazon.apay.instrumentationlib.publisher

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker

import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.instrumentationlib.worker.EventsPublisherWorker

import java.util.concurrent.TimeUnit

/**
 * Class responsible for scheduling work to publish events to server.
 */
class EventsPublisher(private val clientSdkData: ClientSdkData) {

    private val workManager = WorkManager.getInstance(clientSdkData.context)

    /**
     * API to schedule network calls to publish crash events immediately.
     */
    fun publishCrashEvents(): Operation {
        // No initial delay, so the work runs as soon as the network constraint is met.
        val oneTimeWorkRequest =
            createOneTimeWorkRequest(EventsPublisherWorker::class.java, "CrashEvent")
                .build()

        // Crash and metric requests use different unique names, so neither one cancels the other.
        return enqueueWork(
            oneTimeWorkRequest,
            "CrashEventsRecordsPublisherWorker",
        )
    }

    /**
     * API to schedule network calls to publish metric events after a certain delay.
     * @param duration delay after which network calls need to be performed.
     * @param unit time unit for above specified delay. e.g. minutes, hours, seconds etc.
     */
    fun scheduleMetricEvents(
        duration: Long,
        unit: TimeUnit
    ): Operation {
        val oneTimeWorkRequest =
            createOneTimeWorkRequest(EventsPublisherWorker::class.java, "MetricEvent")
                .setInitialDelay(
                    duration,
                    unit
                )
                .build()

        // Because of REPLACE, calling this again before the earlier request runs cancels it and
        // restarts the delay from now.
        return enqueueWork(
            oneTimeWorkRequest,
            "MetricEventsRecordsPublisherWorker",
        )
    }

    private fun enqueueWork(
        oneTimeWorkRequest: OneTimeWorkRequest,
        uniqueWorkerName: String
    ): Operation {
        // REPLACE cancels any pending or running work with the same name before queueing this
        // request.
        return workManager.enqueueUniqueWork(
            uniqueWorkerName,
            ExistingWorkPolicy.REPLACE,
            oneTimeWorkRequest
        )
    }

    /**
     * Every request waits for a connected network and carries the event type and client fields as
     * input data.
     */
    private fun createOneTimeWorkRequest(
        workerClass: Class<out Worker>, eventType: String
    ) =
        OneTimeWorkRequest.Builder(workerClass)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(
                Data.Builder().putString("event", eventType)
                    .putString("clientId", clientSdkData.clientId)
                    .putString("clientSdkName", clientSdkData.appName)
                    .putString("clientSdkVersion", clientSdkData.appVersion)
                    .putString("clientAdditionalMetadata", clientSdkData.appMetadata)
                    .build()
            )
}
