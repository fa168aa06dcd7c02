package com.amazon.apay.role

import android.app.Activity
import android.content.Context
import com.amazon.android.apay.common.internal.roles.SDKInitializationRole
import com.amazon.apay.commonlib.exception.ApayUncaughtExceptionHandler
import com.amazon.apay.commonlib.manager.AppConfigManager
import com.amazon.apay.commonlib.manager.BoundServiceManager
import com.amazon.apay.commonlib.utils.InstrumentUtil

/**
 * Sets the library going: metrics, crash reporting, the bound service and the remote configuration.
 */
class SDKInitializationRoleImpl : SDKInitializationRole {
    override fun initialize(context: Context, merchantId: String) {
        InstrumentUtil.init(context, merchantId)
        // Built before it is installed, so it captures the previous default handler.
        val exceptionHandler = ApayUncaughtExceptionHandler(context as? Activity)
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
        BoundServiceManager().createBoundServiceConnection(context)
        AppConfigManager().createArcusConnection(context, merchantId)
    }
}
