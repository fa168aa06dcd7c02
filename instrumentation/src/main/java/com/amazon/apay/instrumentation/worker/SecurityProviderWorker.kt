/*
 * Runs Google Play services' ProviderInstaller, which installs or updates the device's security
 * provider; ProviderInstallScheduler enqueues this worker.
 */
package com.amazon.apay.instrumentation.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

class SecurityProviderWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        return try {
            ProviderInstaller.installIfNeeded(context)
            Result.success()
        } catch (e: GooglePlayServicesRepairableException) {
            Result.success()
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Google Play services is not available.
            Result.failure()
        }
    }

    companion object {
        val tag = SecurityProviderWorker::class.simpleName
    }
}
