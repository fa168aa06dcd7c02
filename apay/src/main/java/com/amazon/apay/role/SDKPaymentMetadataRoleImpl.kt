/*
 * Implements the SDK payment metadata role by passing each request and its activity to a
 * PaymentMetaDataManager and returning that manager's string result unchanged.
 */
package com.amazon.apay.role

import android.app.Activity
import com.amazon.android.apay.common.internal.roles.SDKPaymentMetadataRole
import com.amazon.android.apay.common.model.AmazonPaymentMetadataRequest
import com.amazon.apay.commonlib.manager.PaymentMetaDataManager

class SDKPaymentMetadataRoleImpl : SDKPaymentMetadataRole {
    override fun fetchPaymentMetadata(
        amazonPaymentMetaDataRequest: AmazonPaymentMetadataRequest,
        activity: Activity
    ): String {
        // A new manager is created on every call, since this class holds no fields of its own.
        return PaymentMetaDataManager().getPaymentMetaData(amazonPaymentMetaDataRequest, activity)
    }
}
