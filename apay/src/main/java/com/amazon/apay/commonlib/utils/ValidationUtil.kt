/*
 * Throws an initialization APayException for a null context, and for any context that is neither
 * an Activity nor equal to its own application context; all other contexts return normally.
 */
package com.amazon.apay.commonlib.utils

import android.app.Activity
import android.content.Context
import com.amazon.android.apay.common.exception.APayException

object ValidationUtil {

    /**
     * This method checks if the caller Context is either an Activity or the ApplicationContext
     */
    @Throws(APayException::class)
    fun validateContext(context: Context?) {
        when {
            context == null -> throw APayException(
                APayException.ExceptionType.INITIALIZATION_EXCEPTION,
                "[App Initialization Error] context can not be null"
            )
            // A Service or a wrapped context fails here, because it is not an Activity and is a
            // different object from its application context.
            context !is Activity && context != context.applicationContext -> throw APayException(
                APayException.ExceptionType.INITIALIZATION_EXCEPTION,
                "[App Initialization Error]Context object should be either an Activity or the ApplicationContext"
            )
            else -> {
                return
            }
        }
    }
}
