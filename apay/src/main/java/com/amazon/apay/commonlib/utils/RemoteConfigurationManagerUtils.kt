/*
 * Builds or reuses a remote configuration manager for the SDK, tagged with merchant and device
 * attributes. createDecoratedConfigurationManager first resolves a merchant id and stores it under
 * "merchant_id" in the "lpaconfig" shared preferences. It then either returns an instance already
 * registered under a fixed ARN, or creates one from an app id using a JSON default loaded from
 * assets. That stored key links calls: a later call without a merchant id reads back whatever the
 * last call stored. A metric event is recorded on both the reuse and creation paths.
 */
package com.amazon.apay.commonlib.utils

import android.content.Context
import android.util.Log
import com.amazon.apay.commonlib.model.AppConfigAttributes
import com.amazon.apay.commonlib.model.AppConfigRequestMetaData
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

internal object RemoteConfigurationManagerUtils {
    /**
     * Creates a RemoteConfigurationManager with specific attributes(merchant Id , android os version etc ) provided
     * during initialization, allowing the SDK to take different actions based on the provided attributes
     *
     */
    @Throws(IOException::class, JSONException::class)
    fun createDecoratedConfigurationManager(context: Context, merchantId: String?): RemoteConfigurationManager {
        // A passed merchant id wins; otherwise the last stored id is used, or "ALL" if none was
        // ever stored.
        val currentMerchantId = merchantId ?: fetchFromSharedPreferences(context)
        val appConfigAttributes = AppConfigUtils.buildAppConfigAttributes(context, currentMerchantId)
        val appConfigRequestMetaData = AppConfigUtils.buildAppConfigRequestMetaData()
        // The id stored is the one read back from the built attributes, so later calls made with a
        // null merchant id fall back to it.
        writeToSharedPreferences(context, appConfigAttributes.merchantId)
        Log.i("KuberCommonLibraryTag", "MerchantId ${appConfigAttributes.merchantId} is added in sharedPrefs ")
        val localConfigManager = RemoteConfigurationManager.getInstance("arn:aws:remote-config:us-west-2:<ACCOUNT_ID>:appConfig:<APP_CONFIG_ID>")
        // Reusing an existing instance skips addAttributes, so the attributes built on this call
        // are not applied to it.
        return if(localConfigManager != null) {
            Log.i("KuberCommonLibraryTag", "Arcus is already initialized ")
            InstrumentUtil.addMetricEvent(event = "arcusAlreadyInitialized", operationName = "ArcusConfig", context = context, merchantId = merchantId)
            localConfigManager
        } else {
            Log.i("KuberCommonLibraryTag", "Arcus initialization is invoked ")
            // defaultConfig is evaluated only on this path, so its asset read and its metric
            // happen only when a new manager is built; attributes are added after createOrGet
            // returns.
            val currentManager = RemoteConfigurationManager.forAppId(context,
                appConfigRequestMetaData.appConfigurationId)
                .withDefaultConfiguration(defaultConfig(context, appConfigRequestMetaData))
                .createOrGet()
            addAttributes(currentManager, appConfigAttributes)
            InstrumentUtil.addMetricEvent(event = "initializingArcus", operationName = "ArcusConfig", context = context, merchantId = merchantId)
            currentManager
        }
    }

    /**
     * Reads the fallback configuration JSON from the application's assets, using the file name and
     * encoding from the metadata, and records a metric on each call.
     */
    fun defaultConfig(context: Context, appConfigRequestMetaData: AppConfigRequestMetaData): JSONObject {
        InstrumentUtil.addMetricEvent(event = "arcusDefaultConfig", operationName = "ArcusConfig", context = context)
        return FileUtils.readJsonFile(context.applicationContext.assets,
            appConfigRequestMetaData.defaultConfigurationFileName, appConfigRequestMetaData.encoding)
    }

    fun fetchFromSharedPreferences(context: Context): String {
        val sharedPreferences = context.getSharedPreferences(
            "lpaconfig", Context.MODE_PRIVATE)
        // The "ALL" default is returned when no merchant id has been stored yet.
        return sharedPreferences.getString("merchant_id", "ALL")!!
    }

    /**
     * A null attributes object adds nothing; otherwise eight fixed keys are added, each through
     * its own openAttributes() call.
     */
    private fun addAttributes(currentManager: RemoteConfigurationManager, appConfigAttributes: AppConfigAttributes?) {
        appConfigAttributes?.let {
            currentManager.openAttributes()
                .addAttribute("is_mshop", appConfigAttributes.isMshopAvailable)
            currentManager.openAttributes()
                .addAttribute("merchant_id", appConfigAttributes.merchantId)
            currentManager.openAttributes()
                .addAttribute("os", appConfigAttributes.os)
            currentManager.openAttributes()
                .addAttribute("os_release_version", appConfigAttributes.osReleaseVersion)
            currentManager.openAttributes()
                .addAttribute("os_sdk_version", appConfigAttributes.osSdkVersion)
            currentManager.openAttributes()
                .addAttribute("mshop_major_version", appConfigAttributes.mshopMajorVersion)
            currentManager.openAttributes()
                .addAttribute("mshop_minor_version", appConfigAttributes.mshopMinorVersion)
            currentManager.openAttributes()
                .addAttribute("super_sdk_version", appConfigAttributes.superSDKVersion)
        }
    }

    private fun writeToSharedPreferences(context: Context, merchantId: String) {
        val sharedPreferences = context.getSharedPreferences(
            "lpaconfig",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString("merchant_id", merchantId)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following fetchFromSharedPreferences already sees the new id.
        editor.apply()
    }
}
