/*
 * Runs EventsPublisherWorker against the local EventsServer in two ways. First, a request from
 * EventWorkRequestFactory is enqueued on WorkManager, and a ready crash .log is posted and then
 * deleted. Second, doWork is called directly, and a freshly written crash .tmp is neither sent nor
 * removed. setUp starts the server and empties its received list before each test.
 */
package com.amazon.apay.instrumentation.publisher

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.amazon.apay.await
import com.amazon.apay.instrumentation.model.ClientSdkData
import com.amazon.apay.instrumentation.worker.EventsPublisherWorker
import com.amazon.apay.useBouncyCastleFirst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.EventsServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EventWorkRequestFactoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        useBouncyCastleFirst()
        EventsServer.start()
        EventsServer.received.clear()
    }

    @Test
    fun requestRunsTheWorkerThatUploadsAndDeletesReadyFiles() {
        // A .log file is ready at once, with no age check, so the first run sends it.
        val crashFile = File(context.filesDir, "CrashEvent/CrashEvent-session.log")
            .apply { parentFile!!.mkdirs() }.apply { writeText("{\"stackTrace\":\"trace\"}") }
        val factory = EventWorkRequestFactory(ClientSdkData(CLIENT_ID, context, "app", "1.0", null))

        // The work runs on a background thread, so await polls until the worker has deleted the
        // file.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "CrashEventsRecordsPublisherWorker",
            ExistingWorkPolicy.REPLACE,
            factory.buildWorkRequest(EventsPublisherWorker::class.java, "CrashEvent").build()
        )

        await { !crashFile.exists() }
        val upload = EventsServer.received.single()
        assertEquals("/v3/sdk/crash-events", upload.path)
        assertEquals("CrashEvent-session.log", upload.fileName)
        assertEquals(CLIENT_ID, upload.lines[3])
    }

    @Test
    fun freshCrashTmpFileStays() {
        val crashDir = File(context.filesDir, "CrashEvent").apply { mkdirs() }
        // The file is written now, so its age is about 0, far below the 240000 ms that makes a
        // .tmp ready. doWork skips it and still returns success.
        File(crashDir, "CrashEvent-s.tmp").writeText("{}")

        EventsPublisherWorker(context, WorkerParameters(
            Data.Builder().putString("event", "CrashEvent").putString("clientId", CLIENT_ID).build()
        )).doWork()

        assertTrue(EventsServer.received.isEmpty())
        assertEquals(listOf("CrashEvent-s.tmp"), crashDir.list()!!.toList())
    }

    companion object {
        const val CLIENT_ID = "f6feefbb-ec15-40fc-a95d-920d767d36f0"
    }
}
