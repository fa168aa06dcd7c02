/*
 * Runs one background sync of remote configuration. It reads a merchant id from shared
 * preferences, builds a configuration manager for that merchant, and starts a sync whose outcome
 * is reported to ArcusSyncConfigurationCallback. Metric events mark when the run starts, when sync
 * returns and when it throws.
 */
package com.amazon.apay.commonlib.arcus

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.common.model.constant.ResponseCode
import com.amazon.apay.commonlib.constants.Constants.ARCUS_WORKER
import com.amazon.apay.commonlib.constants.Constants.ARCUS_WORKER_COMPLETED
import com.amazon.apay.commonlib.constants.Constants.ARCUS_WORKER_EXCEPTION
import com.amazon.apay.commonlib.constants.Constants.ARCUS_WORKER_INITIATED
import com.amazon.apay.commonlib.constants.Constants.KUBER_COMMON_LIB_TAG
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.commonlib.utils.RemoteConfigurationManagerUtils
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager

class AppConfigWorker(
    val context: Context,
    workerParams: WorkerParameters
) :
    Worker(context, workerParams) {

    /**
     * The worker returns success once sync returns without throwing. The sync result itself is
     * handled in the callback. Any exception from the preference read, manager creation or sync
     * gives failure rather than retry.
     */
    override fun doWork(): Result {
        return try {
            val merchantId = RemoteConfigurationManagerUtils.fetchFromSharedPreferences(context)
            InstrumentUtil.addMetricEvent(
                ARCUS_WORKER_INITIATED,
                ARCUS_WORKER, context, merchantId = merchantId
            )
            val remoteConfigManager: RemoteConfigurationManager =
                RemoteConfigurationManagerUtils.createDecoratedConfigurationManager(context, merchantId)
            // The callback may reschedule or cancel the periodic job through ConfigDataPublisher,
            // which can change when this worker next runs.
            remoteConfigManager.sync(ArcusSyncConfigurationCallback(context))
            Log.i(KUBER_COMMON_LIB_TAG, "ArcusSyncConfigurationCallback sync is invoked")
            InstrumentUtil.addMetricEvent(
                ARCUS_WORKER_COMPLETED,
                ARCUS_WORKER, context, merchantId = merchantId
            )
            Result.success()
        } catch (e: Exception) {
            // This metric reports the APP_NOT_UPDATED code and the full stack trace but passes no
            // merchantId.
            InstrumentUtil.addMetricEvent(
                ARCUS_WORKER_EXCEPTION,
                ARCUS_WORKER,
                context,
                ResponseCode.APP_NOT_UPDATED.responseCode.toString(),
                e.stackTraceToString()
            )
            Log.w(
                KUBER_COMMON_LIB_TAG,
                "ArcusSyncConfigurationCallback sync is failed with exception ${e.message}"
            )
            Result.failure()
        }
    }
}
