/*
 * Creates a random session id for each instance and, on construction, enqueues a one-off
 * WorkManager job that runs SecurityProviderWorker. Instances come from the companion's
 * getInstance, so the job is enqueued when the first instance is created.
 */
package com.amazon.apay.instrumentation.utils

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

import com.amazon.apay.instrumentation.model.ClientSdkData
import com.amazon.apay.instrumentation.worker.SecurityProviderWorker

import java.util.UUID

class ProviderInstallScheduler(clientSdkData: ClientSdkData) {
    private val sessionId: String = UUID.randomUUID().toString()
    private val workManager: WorkManager = WorkManager.getInstance(clientSdkData.context)

    fun getSessionId(): String = sessionId

    fun enqueueWorker(clazz: Class<out Worker>) {
        val getSecurityProviderWorkRequest = OneTimeWorkRequest.Builder(clazz)
            .build()
        // Because the unique name is fixed and the policy is REPLACE, a pending earlier request
        // with this name is replaced rather than queued a second time.
        workManager.enqueueUniqueWork(
            "GooglePlayServicesSecurityProviderWorker",
            ExistingWorkPolicy.REPLACE,
            getSecurityProviderWorkRequest
        );
    }

    /**
     * Placed after workManager's declaration, so that property is already set when enqueueWorker
     * runs.
     */
    init {
        enqueueWorker(SecurityProviderWorker::class.java)
    }

    companion object : SingletonHolder<ProviderInstallScheduler, ClientSdkData>(::ProviderInstallScheduler)
}
