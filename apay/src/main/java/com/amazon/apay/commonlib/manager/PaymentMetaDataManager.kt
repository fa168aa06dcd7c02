/*
 * Builds the payment metadata string for a request. Only the WALLET instrument type is handled: it
 * combines the installed apps that match a UPI pay intent with device binding details fetched
 * through the bound service. The inner steps produce JSON text, which the public method serializes
 * again with Gson and then Base64 encodes. Any exception along the way, including an unsupported
 * type, is reported as a metric and yields an empty string.
 */
package com.amazon.apay.commonlib.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.amazon.android.apay.common.exception.APayException
import com.amazon.android.apay.common.model.AmazonPaymentMetadataRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import com.amazon.android.apay.common.model.constant.PaymentIntentType
import com.amazon.android.apay.common.model.constant.ResponseCode
import com.amazon.apay.commonlib.utils.DeviceUtil
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.commonlib.utils.MshopUtil
import com.amazon.apay.commonlib.utils.SignatureUtil
import com.google.gson.Gson

internal class PaymentMetaDataManager {
    fun getPaymentMetaData(
        amazonPaymentMetaDataRequest: AmazonPaymentMetadataRequest,
        activity: Activity
    ): String {
        try {
            InstrumentUtil.addMetricEvent(
                "paymentMetaDataInitiated",
                "PaymentMetaData",
                activity
            )
            // The overload returns JSON text, and Gson serializes a String as a quoted, escaped
            // JSON string, so {"a":1} becomes "{\"a\":1}" before encoding.
            val paymentMetaData = getPaymentMetaData(
                amazonPaymentMetaDataRequest.paymentInstrumentType,
                activity
            )
            val encodedPaymentMetaData = SignatureUtil.getBase64Encoding(
                Gson().toJson(paymentMetaData), Base64.DEFAULT
            )
            InstrumentUtil.addMetricEvent(
                "paymentMetaDataFetched",
                "PaymentMetaData",
                activity
            )
            return encodedPaymentMetaData
        } catch (ex: Exception) {
            InstrumentUtil.addMetricEvent(
                "paymentMetadataException",
                "PaymentMetaData",
                activity,
                ResponseCode.FEATURE_NOT_ENABLED.responseCode.toString(),
                ex.stackTraceToString()
            )
            Log.w(
                "KuberCommonLibraryTag",
                "Unexpected Error occurred while fetching paymentMetaData: " + ex
            )
        }
        // Reached only after the catch block, so callers receive "" for every failure rather than
        // an exception.
        return ""
    }

    private fun getPaymentMetaData(
        paymentInstrumentType: PaymentInstrumentType,
        activity: Activity
    ): String {
        // Compares the type values, not the enum constants; any other type falls through to the
        // unsupported branch.
        if (PaymentInstrumentType.WALLET.type == paymentInstrumentType.type) {
            InstrumentUtil.addMetricEvent(
                "walletUseCase",
                "PaymentMetaData",
                activity
            )
            return getWalletPaymentMetaData(
                activity,
                paymentInstrumentType
            )
        }
        InstrumentUtil.addMetricEvent(
            "paymentInstrumentNotSupported",
            "PaymentMetaData",
            activity
        )
        // Thrown to the public method, whose catch turns it into the empty-string result.
        throw APayException(
            APayException.ExceptionType.INITIALIZATION_EXCEPTION,
            "[InitializationException:PaymentMetaData] "
                    + "PaymentInstrumentType: " + paymentInstrumentType.type + " is not supported"
        )
    }

    private fun getWalletPaymentMetaData(
        activity: Activity,
        paymentInstrumentType: PaymentInstrumentType
    ): String {
        // Intent used to find installed apps that handle UPI payments
        var intent = Intent().apply {
            data = Uri.parse("upi://pay")
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        val appDetails = DeviceUtil.getDeviceAppsList(activity, intent)
        InstrumentUtil.addMetricEvent(
            "getDeviceBindingDetailsInvoked",
            "Device",
            activity
        )
        // A null or blank answer is not an error: it is counted by a metric below and still placed
        // in the payload.
        val deviceDetails = MshopUtil.callGetDetailsForInstrumentsUsingBoundService(
            paymentInstrumentType, PaymentIntentType.GET_DEVICE_BINDING_DETAILS
        )

        // Check for invalid deviceDetails and add metric if necessary
        if (deviceDetails.isNullOrBlank()) {
            InstrumentUtil.addMetricEvent(
                "getDeviceBindingDetailsEmptyResponseReceived",
                "Device",
                activity
            )
        }

        // Create the JSON object
        val paymentMetaData = com.google.gson.JsonObject().apply {
            // asJsonArray throws IllegalStateException unless appDetails serializes to a JSON
            // array; that exception ends in the empty-string result.
            this.add("appDetails", Gson().toJsonTree(appDetails).asJsonArray)
            // addProperty stores a null value as JSON null, while a blank string is kept as it is.
            this.addProperty("deviceDetails", deviceDetails)
        }
        return Gson().toJson(paymentMetaData)
    }
}
