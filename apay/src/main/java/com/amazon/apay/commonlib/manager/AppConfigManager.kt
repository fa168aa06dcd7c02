/*
 * Keeps a merchant's app configuration in a remote configuration store: createArcusConnection
 * syncs it in the background, and getConfigData reads it on the caller's thread. Each builds its
 * own decorated manager from the same context and merchant id. No call order is enforced, and when
 * nothing is stored the read returns the default config.
 */
package com.amazon.apay.commonlib.manager

import android.content.Context
import android.util.Log

import com.amazon.android.apay.common.model.constant.ResponseCode
import com.amazon.apay.commonlib.arcus.ArcusSyncConfigurationCallback
import com.amazon.apay.commonlib.model.AppConfigRequestMetaData
import com.amazon.apay.commonlib.utils.AppConfigUtils
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.commonlib.utils.MshopUtil
import com.amazon.apay.commonlib.utils.RemoteConfigurationManagerUtils
import com.amazon.apay.commonlib.utils.ValidationUtil

import java.util.concurrent.Executors

import org.json.JSONObject

internal class AppConfigManager {
    fun createArcusConnection(context: Context, merchantId: String) {
        // Runs on the caller's thread before the task is queued, so anything it throws reaches the
        // caller, not the task's catch block.
        ValidationUtil.validateContext(context)
        // Each call gets its own single-thread executor, so the caller returns at once and the
        // sync runs in the background; it is shut down so its thread ends after the task.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(Runnable {
            try {
                InstrumentUtil.addMetricEvent(
                    "appConfigInitializationStarted",
                    "ArcusConfig",
                    context
                )
                arcusInitialization(context, merchantId)
                InstrumentUtil.addMetricEvent(
                    "appConfigInitializationComplete",
                    "ArcusConfig",
                    context
                )
            } catch (ex: Exception) {
                // Caught inside the task because submit would otherwise keep the exception in the
                // discarded Future; here it becomes a warning and a metric with the
                // FEATURE_NOT_ENABLED code and stack trace.
                Log.w(
                    "KuberCommonLibraryTag",
                    "Unexpected Error occurred while establishing ArcusConnection  :" + ex.message
                )
                InstrumentUtil.addMetricEvent(
                    "appConfigConnectionException",
                    "ArcusConfig",
                    context,
                    ResponseCode.FEATURE_NOT_ENABLED.responseCode.toString(),
                    ex.stackTraceToString()
                )
            }
        })
        // Stops new submissions only; the queued task still runs and the thread then ends.
        executor.shutdown()
    }

    private fun arcusInitialization(context: Context, merchantId: String) {
        // With no Mshop service info nothing syncs and no error arises, yet the caller still
        // records the completion metric.
        MshopUtil.getMshopServiceInfo(context)?.let {
            var remoteConfigManager =
                RemoteConfigurationManagerUtils.createDecoratedConfigurationManager(
                    context, merchantId
                )
            InstrumentUtil.addMetricEvent("appConfigSyncInvoked", "ArcusConfig", context)
            // The sync result is handled by ArcusSyncConfigurationCallback.
            remoteConfigManager.sync(ArcusSyncConfigurationCallback(context))
        }
    }

    fun getConfigData(
        context: Context,
        merchantId: String
    ): JSONObject {
        var appConfigRequestMetaData: AppConfigRequestMetaData = AppConfigUtils.buildAppConfigRequestMetaData()
        var remoteConfigManager =
            RemoteConfigurationManagerUtils.createDecoratedConfigurationManager(
                context, merchantId
            )
        // The return inside let leaves getConfigData itself, so stored config wins; the default
        // path runs only when openConfiguration or its JSON view is null.
        remoteConfigManager.openConfiguration()?.asJsonObject?.let {
            InstrumentUtil.addMetricEvent("appConfigAlreadySynced", "ArcusConfig", context)
            return it
        }
        InstrumentUtil.addMetricEvent("defaultConfigReturned", "ArcusConfig", context)
        return RemoteConfigurationManagerUtils.defaultConfig(context, appConfigRequestMetaData)
    }
}
