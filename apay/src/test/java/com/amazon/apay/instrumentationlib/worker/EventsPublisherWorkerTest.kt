/*
 * Runs the publishing worker and the Encryptor against a local EventsServer. The tests check that
 * ready files are encrypted, posted and deleted, that fresh .tmp files stay, and that the reply
 * status decides whether a file is kept. setUp resets the loggers, sets the security provider
 * order and starts the server before each test.
 */
package com.amazon.apay.instrumentationlib.worker

import android.util.Base64
import androidx.work.Data
import androidx.work.WorkerParameters
import com.amazon.apay.await
import com.amazon.apay.instrumentationlib.constants.Constants
import com.amazon.apay.instrumentationlib.encryptor.Encryptor
import com.amazon.apay.instrumentationlib.logger.CrashEventsLogger
import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter
import com.amazon.apay.resetLoggers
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
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

@RunWith(RobolectricTestRunner::class)
class EventsPublisherWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val crashDir = File(context.filesDir, "CrashEvent")
    private val metricDir = File(context.filesDir, "MetricEvent")

    @Before
    fun setUp() {
        resetLoggers()
        useBouncyCastleFirst()
        // received is emptied here so each test sees only its own uploads.
        EventsServer.start()
        EventsServer.received.clear()
    }

    @Test
    fun loggedCrashIsPublishedAndDeleted() {
        // Logging a crash is enough to get it published, with no worker run by hand. await waits
        // until the upload has arrived and the crash folder is empty.
        CrashEventsLogger(ClientSdkData(CLIENT_ID, context, "app", "1.0", null))
            .logCrashEvent(IllegalStateException("boom"))

        await { EventsServer.received.isNotEmpty() && crashDir.list()!!.isEmpty() }
        val upload = EventsServer.received.single()
        assertEquals("/v3/sdk/crash-events", upload.path)
        assertTrue(upload.fileName!!.startsWith("CrashEvent-"))
        // lines[3] is the fourth line of the posted body, where the client id comes after the iv,
        // the session key and the data.
        assertEquals(CLIENT_ID, upload.lines[3])
    }

    /**
     * Writes one JSON line and backdates the last-modified time by ageMillis, which decides
     * whether a .tmp file counts as ready.
     */
    private fun metricFile(name: String, ageMillis: Long) = File(metricDir, name).apply {
        metricDir.mkdirs()
        writeText("{\"event\":\"e\"}\n")
        setLastModified(System.currentTimeMillis() - ageMillis)
    }

    /**
     * Calls doWork on the calling thread, so the uploads and deletions are done by the time it
     * returns and need no await.
     */
    private fun runWorker(clientId: String = CLIENT_ID, event: String = "MetricEvent") = EventsPublisherWorker(
        context,
        WorkerParameters(Data.Builder().putString("event", event).putString("clientId", clientId).build())
    ).doWork()

    @Test
    fun readyFilesAreUploadedAndFreshTmpFilesStay() {
        metricFile("a.log", 0)
        // At 5 minutes old, b.tmp is ready and is renamed to b.log before it is posted. c.tmp,
        // just written, is not ready.
        metricFile("b.tmp", 5 * 60 * 1000)
        metricFile("c.tmp", 0)

        runWorker()

        assertEquals(listOf("a.log", "b.log"), EventsServer.received.map { it.fileName!! }.sorted())
        assertEquals(listOf("c.tmp"), metricDir.list()!!.toList())
    }

    @Test
    fun freshCrashTmpFileStays() {
        File(crashDir.apply { mkdirs() }, "CrashEvent-s.tmp").writeText("{}")
        runWorker(event = "CrashEvent")
        assertTrue(EventsServer.received.isEmpty())
        assertEquals(listOf("CrashEvent-s.tmp"), crashDir.list()!!.toList())
    }

    @Test
    fun fileWriterReadsBackNonAsciiText() {
        val fileWriter = PrivateAppFileWriter(context)
        fileWriter.write("a.log", "café ₹\n", "MetricEvent")
        assertEquals("café ₹\n", fileWriter.read("a.log", "MetricEvent"))
    }

    @Test
    fun serverErrorKeepsTheFileAndBadRequestDeletesIt() {
        metricFile("a.log", 0)
        // answerNext sets the status of the next reply only. A 500 leaves the file for a later
        // run, and the 400 that follows deletes it, as a success would.
        EventsServer.answerNext(500)
        runWorker()
        assertTrue(File(metricDir, "a.log").exists())

        EventsServer.answerNext(400)
        runWorker()
        assertEquals(0, metricDir.list()!!.size)
    }

    @Test
    fun unmappedClientIdFailsEncryptionAndKeepsTheFile() {
        metricFile("a.log", 0)
        runWorker("unknown-client")
        assertTrue(EventsServer.received.isEmpty())
        assertTrue(File(metricDir, "a.log").exists())
    }

    @Test
    fun encryptorWrapsTheSessionKeyWithTheClientsRsaKey() {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(
            Base64.decode(Constants.CLIENT_ID_TO_RSA_PUBLIC_KEYS_MAPPING[CLIENT_ID], Base64.DEFAULT)
        )) as RSAPublicKey
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

        val encrypted = Encryptor(CLIENT_ID).encryptUsingAES("twelve bytes")

        assertEquals(16, Base64.decode(encrypted["iv"], flags).size)
        // RSA output is as long as the modulus, so a 2048-bit key gives a 256-byte wrapped session
        // key.
        assertEquals(publicKey.modulus.bitLength() / 8, Base64.decode(encrypted["encryptedSessionKey"], flags).size)
        // "twelve bytes" is 12 ASCII bytes, and the encrypted data is 16 bytes longer with no
        // padding to a block: 12 bytes in, 28 out.
        assertEquals(12 + 16, Base64.decode(encrypted["encryptedData"], flags).size)
        assertEquals(CLIENT_ID, encrypted["clientId"])
    }

    companion object {
        /**
         * Must be a key of CLIENT_ID_TO_RSA_PUBLIC_KEYS_MAPPING, because the encryptor test reads
         * its public key from there and an unmapped id fails encryption.
         */
        const val CLIENT_ID = "99541bef-5031-48f9-be9e-1c461ea7f7a9"
    }
}
