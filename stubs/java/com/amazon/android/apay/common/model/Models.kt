// Stand-in for the host SDK's models: only what the library uses.
package com.amazon.android.apay.common.model

import com.amazon.android.apay.common.model.constant.PaymentInstrumentType

class AmazonPaymentMetadataRequest(val paymentInstrumentType: PaymentInstrumentType)

/** Sent to the shopping app's prefetch service in its toString() form. */
data class PrefetchRequest(val paymentInstrumentType: String, val paymentIntentType: String)
