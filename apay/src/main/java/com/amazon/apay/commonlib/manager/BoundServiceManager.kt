/*
 * Binds the calling context to the Mshop service found on the device, using an explicit component
 * built from the resolved service info. Metrics bracket the attempt. Any exception is logged as a
 * warning and reported with the FEATURE_NOT_ENABLED code instead of propagating to the caller.
 */
package com.amazon.apay.commonlib.manager

import android.content.ComponentName
import android.content.Context
import android.util.Log

import com.amazon.android.apay.common.model.constant.ResponseCode
import com.amazon.apay.commonlib.service.BoundServiceConnection
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.commonlib.utils.MshopUtil
import com.amazon.apay.commonlib.utils.ValidationUtil

internal class BoundServiceManager {
    fun createBoundServiceConnection(context: Context) {
        ValidationUtil.validateContext(context)
        try {
            InstrumentUtil.addMetricEvent(
                "boundServiceConnectionInitiated",
                "BoundService",
                context
            )
            bindConnection(context)
            InstrumentUtil.addMetricEvent(
                "boundServiceConnectionCompleted",
                "BoundService",
                context
            )
        } catch (ex: Exception) {
            Log.w(
                "KuberCommonLibraryTag",
                "Unexpected Error occurred while establishing BoundServiceConnection  :" + ex.message
            )
            InstrumentUtil.addMetricEvent(
                "boundServiceConnectionException",
                "BoundService",
                context,
                ResponseCode.FEATURE_NOT_ENABLED.responseCode.toString(),
                ex.stackTraceToString()
            )
        }
    }

    private fun bindConnection(context: Context) {
        val mshopServiceIntent = MshopUtil.getMshopServiceIntent()
        // If the service cannot be resolved, nothing is bound and no error is raised, so the
        // completed metric still fires.
        MshopUtil.getMshopServiceInfo(context)?.let {
            val compName = ComponentName(it.applicationInfo.packageName, it.name)
            // AUTO_CREATE starts the service if needed, IMPORTANT raises its importance toward
            // this client, and NOT_FOREGROUND keeps it from being raised to foreground scheduling.
            val flags = Context.BIND_IMPORTANT or Context.BIND_NOT_FOREGROUND or Context.BIND_AUTO_CREATE
            mshopServiceIntent.component = compName
            // A new BoundServiceConnection is made on each call, and the boolean result of
            // bindService is ignored.
            context.bindService(
                mshopServiceIntent,
                BoundServiceConnection(context),
                flags
            )
        }
    }
}
