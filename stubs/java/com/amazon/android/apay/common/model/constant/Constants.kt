// Stand-in for the host SDK's constants: only what the library uses.
package com.amazon.android.apay.common.model.constant

enum class PaymentInstrumentType(val type: String) {
    WALLET("WALLET"),
    UPI("UPI")
}

enum class PaymentIntentType(val type: String) {
    GET_DEVICE_BINDING_DETAILS("GET_DEVICE_BINDING_DETAILS")
}

enum class ResponseCode(val responseCode: Int) {
    APP_NOT_UPDATED(426),
    INTERNAL_SERVER_ERROR(500),
    FEATURE_NOT_ENABLED(501)
}
