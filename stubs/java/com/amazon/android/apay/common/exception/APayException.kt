// Stand-in for the host SDK's exception: only what the library uses.
package com.amazon.android.apay.common.exception

class APayException(val exceptionType: ExceptionType, message: String) : Exception(message) {
    enum class ExceptionType {
        INITIALIZATION_EXCEPTION
    }
}
