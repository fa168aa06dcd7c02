/*
 * Reports an uncaught crash as a metric and a crash log under the stitching id, finishes the
 * activity if one was given, then hands off to the prior default handler.
 */
package com.amazon.apay.commonlib.exception

import android.app.Activity

import com.amazon.apay.commonlib.utils.InstrumentUtil

internal class ApayUncaughtExceptionHandler(
    private val context: Activity? = null,
    private val stitchingId: String? = null
) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, before this handler can be installed, so it is the handler to
     * restore and chain to; null when none existed.
     */
    private val prevDefaultExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            InstrumentUtil.addMetricEvent(
                "CrashOccurred",
                "BusinessMetrics",
                stitchingId
            )
            InstrumentUtil.logCrashEvents(throwable, stitchingId)
            if (context != null) {
                context.finish()
            }
        } catch (ex: java.lang.Exception) {
            // Failures while reporting are ignored; the previous handler still runs below.
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(prevDefaultExceptionHandler)
            prevDefaultExceptionHandler?.uncaughtException(thread, throwable)
        }
    }
}
