/*
 * Checks fetchPaymentMetadata. For WALLET it lists the UPI apps in appDetails, and it takes
 * deviceDetails from the bound shopping-app service while that service is connected. For any other
 * type it returns an empty string and logs paymentInstrumentNotSupported.
 */
package com.amazon.apay.role

import PrefetchAgreement.PrefetchAgreementInterface
import android.app.Activity
import android.util.Base64
import com.amazon.android.apay.common.model.AmazonPaymentMetadataRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import com.amazon.apay.commonlib.service.BoundServiceConnection
import com.amazon.apay.metricEventNames
import com.amazon.apay.registerUpiApp
import com.amazon.apay.resetLoggers
import com.amazon.apay.await
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SDKPaymentMetadataRoleImplTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        resetLoggers()
    }

    private fun fetch(type: PaymentInstrumentType) =
        SDKPaymentMetadataRoleImpl().fetchPaymentMetadata(AmazonPaymentMetadataRequest(type), activity)

    /** The metadata is the JSON text, Base64-encoded as a JSON string. */
    private fun decode(encoded: String) =
        JSONObject(Gson().fromJson(String(Base64.decode(encoded, Base64.DEFAULT)), String::class.java))

    @Test
    fun walletListsUpiAppsAndOtherTypesGetNothing() {
        // The assertions below expect the apps in registration order, with UpiOne at index 0 and
        // UpiTwo at index 1.
        registerUpiApp(activity, "com.example.upione", "UpiOne", "1.0")
        registerUpiApp(activity, "com.example.upitwo", "UpiTwo", "2.3")

        val metadata = decode(fetch(PaymentInstrumentType.WALLET))

        val apps = metadata.getJSONArray("appDetails")
        assertEquals(2, apps.length())
        assertEquals("com.example.upione", apps.getJSONObject(0).getString("packageName"))
        assertEquals("UpiOne", apps.getJSONObject(0).getString("applicationName"))
        assertEquals("2.3", apps.getJSONObject(1).getString("version"))
        // With no service connected, deviceDetails is an empty string.
        assertEquals("", metadata.getString("deviceDetails"))

        assertEquals("", fetch(PaymentInstrumentType.UPI))
        await { "paymentInstrumentNotSupported" in metricEventNames(activity) }
    }

    @Test
    fun deviceDetailsComeFromTheBoundServiceWhileConnected() {
        // This in-process Stub echoes the request it gets, so the expected text shows the
        // PrefetchRequest the SDK built: WALLET with GET_DEVICE_BINDING_DETAILS.
        val shoppingApp = object : PrefetchAgreementInterface.Stub() {
            override fun getDetailsForInstruments(request: String) = "details for $request"
        }
        val connection = BoundServiceConnection(activity)

        // Calling onServiceConnected directly, with no component name, hands in the Stub as if
        // Android had bound the service.
        connection.onServiceConnected(null, shoppingApp)
        assertEquals(
            "details for PrefetchRequest(paymentInstrumentType=WALLET, paymentIntentType=GET_DEVICE_BINDING_DETAILS)",
            decode(fetch(PaymentInstrumentType.WALLET)).getString("deviceDetails")
        )

        // After the disconnect callback, deviceDetails falls back to an empty string.
        connection.onServiceDisconnected(null)
        assertEquals("", decode(fetch(PaymentInstrumentType.WALLET)).getString("deviceDetails"))
    }
}
