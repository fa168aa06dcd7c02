/*
 * Receives the platform's bind and unbind callbacks for the prefetch service and keeps the
 * resulting typed interface in a process-wide companion field, which MshopUtil reads when it makes
 * remote calls. The field is set only on connection and cleared on disconnection, so readers see
 * null before binding completes or after the service drops. Each callback also records a metric.
 */
package com.amazon.apay.commonlib.service

import PrefetchAgreement.PrefetchAgreementInterface
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.amazon.apay.commonlib.utils.InstrumentUtil

class BoundServiceConnection(private val context: Context) : ServiceConnection {

    companion object {
        @JvmStatic
        var globalBinderObject: PrefetchAgreementInterface? = null
            private set
    }

    override fun onServiceConnected(
        componentName: ComponentName?,
        binder: IBinder?
    ) {
        Log.d("KuberCommonLibraryTag", "Bound service connected")
        InstrumentUtil.addMetricEvent("boundOnServiceConnected", "BoundService", context)
        globalBinderObject =PrefetchAgreementInterface.Stub.asInterface(binder)
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        Log.w("KuberCommonLibraryTag", "Mshop BoundServiceConnection has been disconnected")
        InstrumentUtil.addMetricEvent("boundOnServiceDisConnected", "BoundService", context)
        globalBinderObject = null
    }

}
