/*
 * Calls ApayUncaughtExceptionHandler directly with a crash and checks that it hands the throwable
 * to the handler it replaced, finishes the activity, writes one crash file and logs CrashOccurred,
 * and that the upload attempt leaves the file in place.
 */
package com.amazon.apay.commonlib.exception

import android.app.Activity
import com.amazon.apay.await
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.metricEventNames
import com.amazon.apay.resetLoggers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApayUncaughtExceptionHandlerTest {
    /**
     * Captured when the test instance is built and restored after each test, because the test
     * swaps the process-wide default handler.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    @Test
    fun crashIsReportedAndHandedToThePreviousHandler() {
        resetLoggers()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        InstrumentUtil.init(activity, "merchant")
        var handedOn: Throwable? = null
        // Installed before the handler under test is built, so this recorder is the previous
        // handler that receives the crash.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> handedOn = throwable }
        val crash = IllegalStateException("crash")

        ApayUncaughtExceptionHandler(activity).uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handedOn)
        assertTrue(activity.isFinishing)
        val crashFile = File(activity.filesDir, "CrashEvent").listFiles()!!.single()
        assertTrue(crashFile.readText().contains("IllegalStateException: crash"))
        await { "CrashOccurred" in metricEventNames(activity) }
        // Publishing runs at once; the placeholder client id has no key, so the file stays.
        await {
            ShadowLog.getLogsForTag("EventsPublisherWorker").any { it.msg.startsWith("Exception occurred while uploading file") }
        }
        // EventsPublisherWorker deletes only after a 2xx or 4xx response, so after the caught
        // exception the same file is still the only one.
        assertEquals(listOf(crashFile.name), File(activity.filesDir, "CrashEvent").list()!!.toList())
    }
}
