/*
 * Lists the activities that can handle a given intent by default and turns each into its package
 * name, visible label and version name. It records one metric when the list is empty and another
 * on every call.
 */
package com.amazon.apay.commonlib.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.amazon.apay.commonlib.model.AppDetails

internal object DeviceUtil {

    fun getDeviceAppsList(context: Context, intent: Intent): List<AppDetails> {
        val packageManager = context.packageManager
        val resolveInfo: List<ResolveInfo> = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        val appDetailsList = resolveInfo.map { appInfoData ->
            val packageName = appInfoData.activityInfo.packageName
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val appLabel = context.packageManager.getApplicationLabel(appInfoData.activityInfo.applicationInfo).toString()
            // Calling toString on a null versionName yields the text "null" rather than failing.
            val versionName = packageInfo.versionName.toString()
            AppDetails(packageName, appLabel, versionName)
        }

        // The empty-result metric is added before the overall one, so an empty call records both.
        if(appDetailsList.isEmpty()) {
            InstrumentUtil.addMetricEvent("appDetailsFetchedEmpty", "Device", context)
        }
        InstrumentUtil.addMetricEvent("appDetailsFetchedOverall", "Device", context)
        return appDetailsList
    }
}
