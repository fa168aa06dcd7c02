/*
 * Builds WorkManager requests that carry one event type, the client id and app details to a
 * Worker, which runs only while the device has a network connection. These input keys are the same
 * keys that EventsPublisherWorker reads back.
 */
package com.amazon.apay.instrumentation.publisher

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

import com.amazon.apay.instrumentation.model.ClientSdkData

class EventWorkRequestFactory(val sdkData: ClientSdkData) {
    private val workManager = WorkManager.getInstance(sdkData.context)

    /**
     * Returns the builder without building it, so the caller can add options, then build and
     * enqueue the request; a null app field is still null when the worker reads it back.
     */
    fun buildWorkRequest(
        clazz: Class<out Worker>, eventString: String
    ): OneTimeWorkRequest.Builder =
        OneTimeWorkRequest.Builder(clazz).setConstraints(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        )
            .setInputData(
                Data.Builder()
                    .putString("event", eventString)
                    .putString("clientId", sdkData.clientId)
                    .putString("clientSdkName", sdkData.appName)
                    .putString("clientSdkVersion", sdkData.appVersion)
                    .putString("clientAdditionalMetadata", sdkData.appMetadata)
                    .build()
            )
}
