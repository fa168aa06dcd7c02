/*
 * Uploads the stored event files of one event type from a background WorkManager job. doWork lists
 * the files and skips those that isFileReady rejects. It renames each active .tmp file to .log
 * through LogFileManager, puts the device and client details from buildPayload in front of the
 * file text, encrypts the result and posts it as the body built by buildEncryptedBody. A file is
 * deleted only after a 2xx or 4xx response; any other result leaves it for a later run. The input
 * data keys come from EventWorkRequestFactory.
 */
package com.amazon.apay.instrumentation.worker

import android.content.Context
import android.content.pm.PackageManager

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.amazon.apay.instrumentation.utils.LogFileManager
import com.amazon.apay.instrumentationlib.clients.HttpsClient
import com.amazon.apay.instrumentationlib.encryptor.Encryptor
import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter

import java.sql.Timestamp

import org.json.JSONObject

class EventsPublisherWorker(
    private val context: Context,
    private val workerParams: WorkerParameters
) :
    Worker(context, workerParams) {
    /**
     * getString returns null for a missing key, and toString turns that null into the text "null".
     */
    private val clientId: String = workerParams.inputData.getString("clientId").toString()
    private val httpsClient = HttpsClient()
    private val fileWriter: PrivateAppFileWriter = PrivateAppFileWriter(context)
    private val encryptor: Encryptor =
        Encryptor(clientId)
    private val eventType: String = workerParams.inputData.getString("event").toString()

    companion object {
        val tag = EventsPublisherWorker::class.java.simpleName
    }

    override fun doWork(): Result {
        val listOfFiles: List<String> = fileWriter.listOfFiles(eventType)

        // Each file is handled inside its own try block, so a failure on one file moves the loop
        // on to the next file.
        for (fileName in listOfFiles) {
            try {
                if (isFileReady(fileName)) {
                    // Rename file if being read is active
                    val updatedFileName = if (fileName.contains(".tmp")) {
                        LogFileManager.renameLogFile(fileWriter, fileName, eventType)
                    } else {
                        fileName
                    }
                    val metricEventsData = buildPayload(workerParams) + "\n" + fileWriter.read(
                        updatedFileName,
                        eventType
                    )
                    val requestBody = buildEncryptedBody(encryptor.encryptUsingAES(metricEventsData))
                    // Any event type other than MetricEvent goes to the crash endpoint.
                    val endpoint = if (eventType == "MetricEvent") {
                        "https://api.example/v3/sdk/metric-events"
                    } else "https://api.example/v3/sdk/crash-events"
                    val statusCode = httpsClient.postRequestMultiformData(
                        endpoint,
                        updatedFileName,
                        requestBody
                    )
                    // Integer division groups status codes by hundreds. For example, 404 / 100 =
                    // 4, so the file is deleted, while a 503 or a null status keeps it.
                    if (statusCode != null && (statusCode / 100 == 2 || statusCode / 100 == 4)) {
                        fileWriter.deleteFile(
                            updatedFileName,
                            eventType
                        )
                    }
                    Thread.sleep(1000) // Sleep for 1 seconds before processing the next file
                }
            } catch (e: Exception) {
            }
            // Consuming all exceptions
        }
        // Closes the client's last connection once, after all files are done; the job reports
        // success whatever happened to each file.
        httpsClient.httpsURLConnection?.disconnect()
        return Result.success()
    }

    fun isFileReady(fileName: String): Boolean {
        // 4 × 60 × 1000 = 240000 ms. A .tmp file last updated 300000 ms ago is ready, while one
        // updated 60000 ms ago waits for a later run; any .log file is ready at once.
        val thresholdInMillis = 4 * 60 * 1000 // 4 mins
        val currentTimestamp = Timestamp(System.currentTimeMillis()).time
        val lastMetricRecordTimestampMs = fileWriter.getLastUpdatedDateOfFile(fileName, eventType)
        val fileHasExpiredTtl =
            (currentTimestamp - lastMetricRecordTimestampMs > thresholdInMillis)
        return fileName.contains(".log") || fileHasExpiredTtl
    }

    fun buildPayload(workerParams: WorkerParameters): String {
        val jsonObject = JSONObject()
        jsonObject.put("sessionId", null)
        jsonObject.put("appId", context.packageName)
        jsonObject.put("brand", android.os.Build.BRAND)
        jsonObject.put("device", android.os.Build.DEVICE)
        jsonObject.put("buildId", android.os.Build.ID)
        jsonObject.put("clientId", clientId)
        jsonObject.put(
            "clientSdkVersion",
            workerParams.inputData.getString("clientSdkVersion")
        )
        jsonObject.put(
            "clientSdkName",
            workerParams.inputData.getString("clientSdkName")
        )
        jsonObject.put(
            "clientAdditionalMetadata",
            workerParams.inputData.getString("clientAdditionalMetadata")
        )
        jsonObject.put("instrumentationSdkVersion", "I.1.1.3")
        jsonObject.put("mshopVersion", getMshopVersion())
        jsonObject.put("product", android.os.Build.PRODUCT)
        jsonObject.put("releaseVersion", android.os.Build.VERSION.RELEASE)
        jsonObject.put("sdkVersion", android.os.Build.VERSION.SDK_INT)
        return jsonObject.toString()
    }

    /**
     * Returns the version name of the named package, or a fixed marker when that package is not
     * installed. A null versionName throws at the !!, which is not caught here, so it ends the
     * attempt on the current file in doWork.
     */
    private fun getMshopVersion(): String = try {
        val info = context.packageManager.getPackageInfo(
            "in.amazon.mShop.android.shopping",
            0
        );
        info.versionName!!
    } catch (exception: PackageManager.NameNotFoundException) {
        "mshopNotInstalled"
    }

    /**
     * Joins the iv, the encrypted session key, the encrypted data and the client id, each followed
     * by a newline; a missing map key is written as "null".
     */
    fun buildEncryptedBody(encryptedDataMap: Map<String, String>): String {
        val metricBody = StringBuilder()
        metricBody.append("${encryptedDataMap["iv"]}\n")
        metricBody.append("${encryptedDataMap["encryptedSessionKey"]}\n")
        metricBody.append("${encryptedDataMap["encryptedData"]}\n")
        metricBody.append("${encryptedDataMap["clientId"]}\n")
        return metricBody.toString()
    }
}
