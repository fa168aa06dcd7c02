/*
 * Installs or updates the platform's security provider through Google Play services'
 * ProviderInstaller when WorkManager runs this worker.
 */
package com.amazon.apay.instrumentationlib.worker

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

/**
 * Worker class to update security providers for client's app
 */
internal class SecurityProviderWorker(private val context: Context,
                               workerParams: WorkerParameters
): Worker(context, workerParams) {

    override fun doWork(): Result {

        Log.i(TAG, "Security Provider worker called")

        // Install or update the security provider through Google Play services
        try {
            // installIfNeeded blocks until it finishes, which fits here because doWork runs off
            // the main thread.
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            // A repairable error is only logged and still ends in success, while unavailable Play
            // services end in failure.
            Log.w(TAG, "Google Play services is disabled/outdated")
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.w(TAG, "Unable to update GooglePlayServices")
            return Result.failure()
        }

        return Result.success()
    }

    companion object {
        private val TAG = SecurityProviderWorker::class.simpleName
    }
}
