/*
 * Assembles the inputs for a remote app configuration request: attributes describing the device,
 * whether the shopping app is present and its version, and the merchant, plus fixed metadata
 * naming the config resource, default file and encoding. Presence and version come from
 * MshopUtil.fetchMshopDetails, so each attribute build queries the package manager and records a
 * presence metric.
 */
package com.amazon.apay.commonlib.utils

import android.content.Context
import android.os.Build
import com.amazon.apay.commonlib.model.AppConfigAttributes
import com.amazon.apay.commonlib.model.AppConfigRequestMetaData

internal object AppConfigUtils {

    fun buildAppConfigAttributes(
        context: Context,
        merchantId: String,
    ): AppConfigAttributes {
        val mshopDetails = MshopUtil.fetchMshopDetails(context)
        return updateAppConfigAttributes(mshopDetails.isMshop, mshopDetails.majorVersion, mshopDetails.minorVersion, merchantId)
    }

    private fun updateAppConfigAttributes(
        isMshop: Boolean,
        majorVersion: String?,
        minorVersion: String?,
        merchantId: String,
    ): AppConfigAttributes {
        // The arguments are positional, so their order follows the AppConfigAttributes
        // constructor. When the app is absent, both version fields arrive as empty strings.
        return AppConfigAttributes(
            isMshop,
            merchantId,
            "Android",
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT,
            majorVersion,
            minorVersion,
            "L.1.0.0"
        )
    }

    fun buildAppConfigRequestMetaData(): AppConfigRequestMetaData {
        return AppConfigRequestMetaData(
            "arn:aws:remote-config:us-west-2:<ACCOUNT_ID>:appConfig:<APP_CONFIG_ID>",
            "defaultArcusConfig.json",
            "UTF-8"
        )
    }

}
