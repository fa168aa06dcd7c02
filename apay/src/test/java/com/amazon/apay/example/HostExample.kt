/*
 * Drives the three host-facing roles in the order a host SDK would: initialization, then
 * configuration, then payment metadata for every instrument type, printing each result.
 */
package com.amazon.apay.example

import android.app.Activity
import android.util.Base64
import com.amazon.android.apay.common.model.AmazonPaymentMetadataRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import com.amazon.apay.registerUpiApp
import com.amazon.apay.role.SDKAppConfigRoleImpl
import com.amazon.apay.role.SDKInitializationRoleImpl
import com.amazon.apay.role.SDKPaymentMetadataRoleImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The host SDK's part, under Robolectric, on a device with two UPI apps:
 * mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        registerUpiApp(activity, "com.example.upione", "UPI One", "1.0")
        registerUpiApp(activity, "com.example.upitwo", "UPI Two", "2.3")
        val merchantId = "EXAMPLE_MERCHANT"

        // Runs first, so that metrics, crash reporting, the bound service and the remote
        // configuration are started before anything is requested.
        SDKInitializationRoleImpl().initialize(activity, merchantId)
        println("configuration: " + SDKAppConfigRoleImpl().getConfigData(activity, merchantId))
        for (type in PaymentInstrumentType.values()) {
            val metadata = SDKPaymentMetadataRoleImpl().fetchPaymentMetadata(AmazonPaymentMetadataRequest(type), activity)
            // The metadata comes back Base64 encoded and is decoded to text only for printing.
            println("$type metadata, decoded: " + String(Base64.decode(metadata, Base64.DEFAULT)))
        }
    }
}
