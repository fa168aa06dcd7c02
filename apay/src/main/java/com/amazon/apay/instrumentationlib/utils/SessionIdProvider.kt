/*
 * Gives each instance one random UUID session id and enqueues SecurityProviderWorker as unique
 * work while it is being constructed. The companion object shares a single instance, so the id
 * stays the same until the holder is cleared.
 */
package com.amazon.apay.instrumentationlib.utils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.instrumentationlib.worker.SecurityProviderWorker

import java.util.UUID

/**
 * Singleton Class responsible for providing a random session id.
 */
class SessionIdProvider(clientSdkData: ClientSdkData) {
    val sessionId: String = UUID.randomUUID().toString()
    private val workManager: WorkManager = WorkManager.getInstance(clientSdkData.context)

    init {
        // This runs on every construction, and REPLACE lets a newer instance's request supersede a
        // pending one of the same name.
        enqueueOneTimeWorkRequest(SecurityProviderWorker::class.java)
    }

    /**
     * Enqueues the worker that installs the Google play services security provider.
     */
    private fun enqueueOneTimeWorkRequest(
        workerClass: Class<out Worker>
    ) {
        val request = OneTimeWorkRequest.Builder(workerClass).build()

        workManager.enqueueUniqueWork(
            "GooglePlayServicesSecurityProviderWorker",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    companion object : SingletonHolder<SessionIdProvider, ClientSdkData>(::SessionIdProvider)
}
