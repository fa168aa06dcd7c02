package com.amazon.apay.commonlib.arcus

import android.content.Context
import android.util.Log
import com.amazon.android.apay.common.model.constant.ResponseCode
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG_SYNC_FAILED
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG_SYNC_MODIFIED
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG_SYNC_NOT_MODIFIED
import com.amazon.apay.commonlib.constants.Constants.ARCUS_CONFIG_SYNC_THROTTLED
import com.amazon.apay.commonlib.constants.Constants.ARCUS_SYNC_INTERVAL_KEY
import com.amazon.apay.commonlib.constants.Constants.KUBER_COMMON_LIB_TAG
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import org.json.JSONObject

/**
 * Callback to get notified whenever there is change in Arcus Configuration
 * Default Values for:
 *  - SYNC_INTERVAL = 15 * 60 * 1000
 */
class ArcusSyncConfigurationCallback(val context: Context) :
    ConfigurationSyncCallback {
    /**
     * Schedules and cancels the periodic [AppConfigWorker]
     */
    private val configDataPublisher: ConfigDataPublisher = ConfigDataPublisher(context)


    /**
     * Callback invoked when there is a change in Arcus remote configuration during sync.
     */
    override fun onConfigurationModified(configuration: Configuration) {
        InstrumentUtil.addMetricEvent(
            ARCUS_CONFIG_SYNC_MODIFIED, ARCUS_CONFIG, context
        )
        configDataPublisher.scheduleArcusPeriodicWorker(
            getArcusSyncInterval(configuration.asJsonObject)
        )
    }

    /**
     * Callback invoked when there is no change in Arcus remote configuration fetched during sync.
     */
    override fun onConfigurationUnmodified(configuration: Configuration) {
        InstrumentUtil.addMetricEvent(
            ARCUS_CONFIG_SYNC_NOT_MODIFIED, ARCUS_CONFIG, context
        )
        Log.d(KUBER_COMMON_LIB_TAG, " Arcus configuration is not modified ")
    }

    /**
     * Callback invoked when sync with web service fails.
     */
    override fun onFailure(ex: Exception?) {
        InstrumentUtil.addMetricEvent(
            ARCUS_CONFIG_SYNC_FAILED,
            ARCUS_CONFIG,
            context,
            ResponseCode.INTERNAL_SERVER_ERROR.responseCode.toString(),
            ex?.stackTraceToString()
        )
        Log.w(KUBER_COMMON_LIB_TAG, " Arcus configuration sync has failed ${ex?.message}")
        configDataPublisher.cancelArcusPeriodicWorker()
    }

    /**
     * Callback invoked when the SDK has been throttled by the service.
     */
    override fun onThrottle(waitPeriodMillis: Long) {
        InstrumentUtil.addMetricEvent(
            ARCUS_CONFIG_SYNC_THROTTLED, ARCUS_CONFIG, context
        )
        Log.w(KUBER_COMMON_LIB_TAG, "Arcus configuration sync has throttled $waitPeriodMillis")
        configDataPublisher.cancelArcusPeriodicWorker()
    }

    private fun getArcusSyncInterval(arcusConfig: JSONObject?) =
        arcusConfig?.optLong(
            ARCUS_SYNC_INTERVAL_KEY,
            900000L
        ) ?: 900000L
}
