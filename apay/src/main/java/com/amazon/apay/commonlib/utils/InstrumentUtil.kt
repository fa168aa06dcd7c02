/*
 * Sends metric and crash events through the instrumentation library, tagging them with a fixed
 * partner and app identity and, when given, a merchant id as JSON app metadata. init builds a
 * shared event logger and crash logger tied to one merchant. The overloads without a context use
 * those loggers and silently drop events until init has run. The context overload fetches a logger
 * on every call, so it works before init.
 */
package com.amazon.apay.commonlib.utils

import android.content.Context
import com.amazon.apay.instrumentationlib.logger.CrashEventsLogger
import com.amazon.apay.instrumentationlib.logger.KuberMetricEventsLogger
import com.amazon.apay.instrumentationlib.model.ClientSdkData
import org.json.JSONObject

object InstrumentUtil {
    private var eventLogger: KuberMetricEventsLogger? = null
    private var crashLogger: CrashEventsLogger? = null

    fun init(context: Context, merchantId: String) {
        eventLogger = KuberMetricEventsLogger.getInstance(getClientSdkData(context, merchantId))
        crashLogger = CrashEventsLogger(getClientSdkData(context, merchantId))
    }

    fun addMetricEvent(
        event: String,
        operationName: String,
        context: Context,
        reasonCode: String? = null,
        stackTrace: String? = null,
        merchantId: String? = null,
    ) {
        // This overload does not depend on init. Its events carry MerchantId when the caller
        // passes one.
        val eventLogger = KuberMetricEventsLogger.getInstance(getClientSdkData(context, merchantId))
        // The detailed form is used only when both the reason code and the stack trace are
        // non-empty. Otherwise both are dropped and only the event and operation are sent.
        if (reasonCode.isNullOrEmpty() || stackTrace.isNullOrEmpty()) {
            eventLogger.addMetricEvent(event, operationName)
        } else {
            eventLogger.addMetricEvent(
                event, operationName, reasonCode,
                stackTrace
            )
        }
    }

    fun addMetricEvent(
        event: String,
        operationName: String,
        stitchingId: String? = null,
    ) {
        eventLogger?.addMetricEvent(event, operationName, stitchingId)
    }

    fun addMetricEvent(
        event: String,
        operationName: String,
        reasonCode: String,
        stackTrace: String,
        stitchingId: String? = null,
    ) {
        eventLogger?.addMetricEvent(event, operationName, reasonCode, stackTrace, stitchingId)
    }

    fun logCrashEvents(throwable: Throwable, stitchingId: String? = null) {
        crashLogger?.logCrashEvent(throwable, stitchingId)
    }

    /**
     * With merchantId m1 the metadata becomes {"MerchantId":"m1"}; with null it stays null.
     */
    private fun getClientSdkData(context: Context, merchantId: String? = null): ClientSdkData {
        var customAttributes: String? = null;
        merchantId?.let {
            val customObj = JSONObject()
            customObj.put("MerchantId", merchantId)
            customAttributes = customObj.toString()
        }
        return ClientSdkData(
            "<PARTNER_ID>",
            context,
            appName = "com.amazon.apay.commonlibrary",
            appVersion = "L.1.0.0",
            appMetadata = customAttributes
        )
    }

}
