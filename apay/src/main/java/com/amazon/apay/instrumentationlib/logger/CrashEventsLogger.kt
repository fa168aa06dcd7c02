/*
 * Records a throwable as one JSON line in a per-session crash file and then asks EventsPublisher
 * to publish crash events, all on the calling thread. Existing CrashEvent files are listed and
 * pruned against the device file limit before the append, and any Exception is logged as a warning
 * and swallowed, so failures never reach the caller.
 */
package com.amazon.apay.instrumentationlib.logger

import android.util.Log
import com.amazon.apay.instrumentationlib.constants.Constants.MAX_NUMBER_OF_FILES_ALLOWED_IN_CLIENT_DEVICE
import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.instrumentationlib.publisher.EventsPublisher
import com.amazon.apay.instrumentationlib.utils.SessionIdProvider
import com.amazon.apay.instrumentationlib.utils.SingletonHolder
import com.amazon.apay.instrumentationlib.utils.UtilsHelper
import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter
import java.sql.Timestamp
import org.json.JSONObject

/**
 * It writes Crash events into a file and publishes them.
 */

class CrashEventsLogger (clientSdkData: ClientSdkData) {
    private val TAG: String = CrashEventsLogger::class.java.simpleName
    /**
     * Read once at construction, so every record and the file name of this instance use the same
     * session id.
     */
    private val sessionId: String = SessionIdProvider.getInstance(clientSdkData).sessionId
    private val fileWriter: PrivateAppFileWriter = PrivateAppFileWriter(clientSdkData.context)
    private val publisher: EventsPublisher = EventsPublisher(clientSdkData)

    companion object : SingletonHolder<CrashEventsLogger, ClientSdkData>(::CrashEventsLogger)

    fun logCrashEvent(throwable: Throwable, stitchingId: String? = null) {
        try {
            val currentTime = Timestamp(System.currentTimeMillis()).toString()
            val crashData = createCrashData(throwable.stackTraceToString(), currentTime, stitchingId)
            // Listed before writing, so the pruning count excludes a file this call creates.
            val listOfFiles = fileWriter.listOfFiles("CrashEvent")
            UtilsHelper.deleteOldFilesIfMaxLimitExceeded(listOfFiles, fileWriter, MAX_NUMBER_OF_FILES_ALLOWED_IN_CLIENT_DEVICE, "CrashEvent")
            // Appends to the file, and the trailing newline keeps one JSON record per line.
            fileWriter.write(getCurrentFileName(), "$crashData\n", "CrashEvent")
            publisher.publishCrashEvents()
        } catch (e: Exception) {
            Log.w(TAG, "Exception occurred while adding crash event with throwable: $throwable in KuberAndroidSDkInstrumentationLib: . Swallowing it. $e. Caused by: ${e.cause}")
        }
    }

    private fun getCurrentFileName(): String {
        return "CrashEvent-$sessionId.log"
    }

    private fun createCrashData(stackTrace: String, currentTime: String, stitchingId: String? = null): String {
        return JSONObject().apply {
            put("sessionId", sessionId)
            // A null stitchingId leaves the key out rather than writing null.
            stitchingId?.let { put("stitchingId", it) }
            put("timestamp", currentTime)
            put("stackTrace", stackTrace)
        }.toString()
    }
}
