/*
 * Turns metric events into JSON lines, appends them to rolling MetricEvent files and schedules the
 * publisher after each write. Both addMetricEvent overloads return at once and hand the work to a
 * single-thread executor, so events are written in submission order off the caller's thread. On
 * that thread addMetricEventHelper lists and prunes the files, then reuses a recently touched .tmp
 * file or names a new one. It appends the event, converts the file to .log once it reaches the
 * size limit, and schedules publishing. Exceptions inside the submitted task are logged and
 * swallowed.
 */
package com.amazon.apay.instrumentationlib.logger

import android.util.Log
import com.amazon.apay.instrumentationlib.constants.Constants.MAX_NUMBER_OF_FILES_ALLOWED_IN_CLIENT_DEVICE
import com.amazon.apay.instrumentationlib.constants.Constants.METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS
import com.amazon.apay.instrumentationlib.constants.Constants.METRIC_EVENTS_MAX_SIZE_PER_FILE_BYTES
import com.amazon.apay.instrumentationlib.constants.Constants.METRIC_EVENTS_PUBLISHER_SCHEDULE_TIME_IN_MINS
import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.instrumentationlib.publisher.EventsPublisher
import com.amazon.apay.instrumentationlib.utils.SessionIdProvider
import com.amazon.apay.instrumentationlib.utils.SingletonHolder
import com.amazon.apay.instrumentationlib.utils.UtilsHelper
import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter
import java.sql.Timestamp
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * It writes Metric event to a file and schedules them for publishing.
 */
class KuberMetricEventsLogger (clientSdkData: ClientSdkData) {
    private val TAG: String = KuberMetricEventsLogger::class.java.simpleName
    private val sessionId: String = SessionIdProvider.getInstance(clientSdkData).sessionId
    private val fileWriter: PrivateAppFileWriter = PrivateAppFileWriter(clientSdkData.context)
    private val publisher: EventsPublisher = EventsPublisher(clientSdkData)
    private val LOGGER: Logger = LoggerFactory.getLogger(KuberMetricEventsLogger::class.java)
    /**
     * One worker thread, so tasks from this instance run one at a time in submission order.
     */
    private val myExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    companion object : SingletonHolder<KuberMetricEventsLogger, ClientSdkData>(::KuberMetricEventsLogger)

    /**
     * The timestamp is taken when the task runs, not when this method is called, so a backed-up
     * queue delays it.
     */
    fun addMetricEvent(event: String, operationName: String, stitchingId: String? = null) {
        myExecutor.execute {
            try {
                val jsonObject = JSONObject().apply {
                    put("event", event)
                    put("operation", operationName)
                    put("sessionId", sessionId)
                    stitchingId?.let { put("stitchingId", it) }
                    put("timestamp", Timestamp(System.currentTimeMillis()).toString())
                }
                Log.d(TAG, "received metrics with operation: $operationName and event : $event")
                addMetricEventHelper("$jsonObject\n")
            } catch (e: Exception) {
                Log.w(TAG, "Exception occurred while adding metric event: $event in KuberAndroidSDkInstrumentationLib: . Swallowing it. $e. Caused by: ${e.cause}")
            }
        }
    }

    /**
     * Works like the shorter overload but adds reasonCode and stackTrace, and the whole stackTrace
     * is also printed in the debug log.
     */
    fun addMetricEvent(event: String, operationName: String, reasonCode: String, stackTrace: String, stitchingId: String? = null) {
        myExecutor.execute {
            try {
                val jsonObject = JSONObject().apply {
                    put("event", event)
                    put("operation", operationName)
                    put("sessionId", sessionId)
                    stitchingId?.let { put("stitchingId", it) }
                    put("timestamp", Timestamp(System.currentTimeMillis()).toString())
                    put("reasonCode", reasonCode)
                    put("stackTrace", stackTrace)
                }
                Log.d(TAG, "received metrics with operation: $operationName and event : $event, reasonCode: $reasonCode, stackTrace: $stackTrace")
                addMetricEventHelper("$jsonObject\n")
            } catch (e: Exception) {
                Log.w(TAG, "Exception occurred while adding metric event: $event and reasonCode: $reasonCode in KuberAndroidSDkInstrumentationLib: . Swallowing it. $e. Caused by: ${e.cause}")
            }
        }
    }

    /**
     * Locks on the instance on top of the single executor thread, so listing, pruning, choosing
     * and appending happen as one step.
     */
    @Synchronized
    private fun addMetricEventHelper(data: String) {
        LOGGER.debug("addMetricEventHelper method synchronized block invoked")
        val listOfFiles = fileWriter.listOfFiles("MetricEvent")
        UtilsHelper.deleteOldFilesIfMaxLimitExceeded(listOfFiles, fileWriter, MAX_NUMBER_OF_FILES_ALLOWED_IN_CLIENT_DEVICE, "MetricEvent")
        val currentActiveFile = findCurrentActiveFile(listOfFiles)
        writeToCurrentActiveFile(currentActiveFile,data)
        LOGGER.debug("addMetricEventHelper method synchronized block ended")
    }

    private fun writeToCurrentActiveFile(currentActiveFile: String, data: String) {
        fileWriter.write(currentActiveFile, data, "MetricEvent")
        // Size is read after the append, so the record that crosses the limit stays in this file
        // before it is converted.
        val size = fileWriter.getSizeOfFile(currentActiveFile, "MetricEvent")
        // If the file size is getting exceeded, then convert the same to .log file.
        if(size >= METRIC_EVENTS_MAX_SIZE_PER_FILE_BYTES) {
            Log.d(TAG, "File size exceeded, converting $currentActiveFile from .tmp to .log file")
            // findCurrentActiveFile only reuses names containing .tmp, so whether this file keeps
            // receiving events depends on its name after conversion.
            UtilsHelper.convertFromTmpToLogFile(fileWriter, currentActiveFile, "MetricEvent")
        }

        Log.d(TAG, "Scheduling publisher 5 minutes from now")
        // Called after every write, including when no conversion happened; how repeated schedules
        // combine is up to EventsPublisher.
        publisher.scheduleMetricEvents(
            METRIC_EVENTS_PUBLISHER_SCHEDULE_TIME_IN_MINS,
            TimeUnit.MINUTES
        )
    }

    private fun findCurrentActiveFile(listOfFiles: List<String>): String {
        // Timestamp.time returns the milliseconds it was built from, so this is the current epoch
        // time.
        val currentTime = Timestamp(System.currentTimeMillis()).time
        for (fileName in listOfFiles) {
            // The date is fetched before the name check, so it is read for every file until a
            // match, even names without .tmp.
            val lastUpdatedDate = fileWriter.getLastUpdatedDateOfFile(fileName, "MetricEvent")
            // The limit is 4 minutes; the first recent .tmp in list order wins, and ".tmp" may
            // appear anywhere in the name.
            if(fileName.contains(".tmp") && (currentTime - lastUpdatedDate) < METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS ) {
                Log.d(TAG, "Found existing active file with fileName: $fileName")
                return fileName
            }
        }
        // If the above loop didn't find a .tmp file updated within the last 4 mins,
        // this means we need to create a new file name.
        val newFileName = "MetricEvent-${Timestamp(System.currentTimeMillis())}.tmp"
        Log.d(TAG, "Creating new file with fileName: $newFileName")
        return newFileName
    }
}
