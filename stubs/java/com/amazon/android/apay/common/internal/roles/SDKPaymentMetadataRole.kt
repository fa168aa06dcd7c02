// Stand-in for the host SDK that calls this library's roles: only what the library uses.
package com.amazon.android.apay.common.internal.roles

import android.app.Activity
import com.amazon.android.apay.common.model.AmazonPaymentMetadataRequest

interface SDKPaymentMetadataRole {
    fun fetchPaymentMetadata(amazonPaymentMetaDataRequest: AmazonPaymentMetadataRequest, activity: Activity): String
}
