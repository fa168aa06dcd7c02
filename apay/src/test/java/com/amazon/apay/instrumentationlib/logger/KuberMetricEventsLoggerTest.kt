/*
 * Tests, through InstrumentUtil.addMetricEvent, how metric events land under filesDir/MetricEvent:
 * one JSON object per line in a .tmp file that becomes a .log once it reaches 2000 bytes, with at
 * most 30 .log files kept and the oldest going first. Each test calls resetLoggers first so no
 * logger state carries over from another test, and it polls with await instead of asserting right
 * after the call.
 */
package com.amazon.apay.instrumentationlib.logger

import com.amazon.apay.await
import com.amazon.apay.commonlib.utils.InstrumentUtil
import com.amazon.apay.metricEvents
import com.amazon.apay.resetLoggers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KuberMetricEventsLoggerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val metricDir = File(context.filesDir, "MetricEvent")

    @Before
    fun setUp() {
        resetLoggers()
    }

    @Test
    fun eventsAreJsonLinesInATmpFileThatBecomesLogAt2000Bytes() {
        InstrumentUtil.addMetricEvent("first", "Test", context)
        await { metricEvents(context).size == 1 }
        val event = JSONObject(metricEvents(context).single())
        assertEquals("first", event.getString("event"))
        assertEquals("Test", event.getString("operation"))
        assertTrue(metricDir.list()!!.single().endsWith(".tmp"))

        // After 21 events the first .tmp has passed 2000 bytes and become a .log, and the later
        // events went into a new .tmp, so the folder holds exactly two files.
        repeat(20) { InstrumentUtil.addMetricEvent("more", "Test", context) }
        await { metricEvents(context).size == 21 }
        val log = metricDir.listFiles()!!.single { it.name.endsWith(".log") }
        assertTrue(log.length() >= 2000)
        assertEquals(2, metricDir.list()!!.size)
    }

    @Test
    fun past30FilesTheOldestIsDeleted() {
        // Makes 31 .log files named by second 10 to 40, so by name they sort oldest first. After
        // one event the 00:10 file is deleted, and the new .tmp joins the 30 that are left, giving
        // 31 entries.
        metricDir.mkdirs()
        (10..40).forEach { File(metricDir, "MetricEvent-2000-01-01 00:00:$it.log").writeText("{}\n") }

        InstrumentUtil.addMetricEvent("event", "Test", context)

        await { metricDir.list()!!.any { it.endsWith(".tmp") } }
        assertFalse(File(metricDir, "MetricEvent-2000-01-01 00:00:10.log").exists())
        assertTrue(File(metricDir, "MetricEvent-2000-01-01 00:00:11.log").exists())
        assertEquals(31, metricDir.list()!!.size)
    }
}
