/*
 * Uploads the stored event files for one event type, which is read from the worker input along
 * with the client id. doWork lists the files through PrivateAppFileWriter and skips non-log files
 * that were changed too recently. For each remaining file it prefixes the text with a JSON
 * metadata line, encrypts the result with Encryptor, packs it into a newline-separated body and
 * posts it with the shared HttpsClient. A file is deleted after a 2xx or 4xx response, and the
 * connection is closed once every file has been tried.
 */
package com.amazon.apay.instrumentationlib.worker

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.apay.instrumentationlib.clients.HttpsClient
import com.amazon.apay.instrumentationlib.constants.Constants.METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS
import com.amazon.apay.instrumentationlib.encryptor.Encryptor
import com.amazon.apay.instrumentationlib.utils.UtilsHelper
import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter
import java.sql.Timestamp
import org.json.JSONObject

/**
 * Worker class to publish given collected events to APIs.
 */
internal class EventsPublisherWorker(private val context: Context,
                                     private val workerParams: WorkerParameters
): Worker(context, workerParams) {

    private val httpsClient = HttpsClient()
    private val fileWriter = PrivateAppFileWriter(context)
    private var sessionId: String? = null
    /**
     * Property initialisers run in declaration order, so this must be set before aesEncryptor is
     * built from it; a missing input becomes the text "null" through toString.
     */
    private var clientId: String = workerParams.inputData.getString("clientId").toString()
    private val aesEncryptor = Encryptor(clientId)
    private val eventType: String = workerParams.inputData.getString("event").toString()

    override fun doWork(): Result {

        Log.i(TAG, "Events publisher worker called for event type: $eventType and clientId: $clientId")

        // Get list of files for the given event type
        val listOfFiles = fileWriter.listOfFiles(eventType)

         // Each file is handled on its own: an exception from renaming, reading, encrypting or
         // posting is logged by the catch below, that file's pause is skipped, and the loop moves
         // on.
         listOfFiles.forEach { file ->
            try {

                val fileNeedsUploading = checkWhetherFileNeedsToBeUploaded(file)
                if (fileNeedsUploading) {
                    // If file is not complete, rename from tmp to log
                    val newFileName = if (file.contains(".tmp")) {
                        // The returned name is then used for reading, posting and deleting, so all
                        // three act on the renamed file.
                        UtilsHelper.convertFromTmpToLogFile(fileWriter, file, eventType)
                    } else {
                        file
                    }
                    Log.i(TAG, "File with name: $newFileName is ready to be uplaoded")
                    // The plaintext is the metadata JSON as its first line, followed by the raw
                    // file contents.
                    val data = "${createEventsMetadataPayload(workerParams)}\n${fileWriter.read(newFileName, eventType)}"
                    val aesEncryptedObject = aesEncryptor.encryptUsingAES(data)
                    val enrichedData = enrichDataWithIvAndSessionKey(aesEncryptedObject)
                    val endpoint = getEndpoint(eventType)
                    val responseCode = httpsClient.postRequestMultiformData(endpoint, newFileName, enrichedData)
                    deleteFileIfSuccess(responseCode, newFileName, eventType)

                    // Space out upload calls
                    Thread.sleep(sleepTimeBetweenEachRequestsInMillis)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Exception occurred while uploading file: $file. Swallowing it. $e and caused by: ${e.cause}")
            }
         }

        httpsClient.closeConnection()
        // Returns success even when some uploads failed; files that were not deleted stay on disk
        // and are listed again the next time the worker runs.
        return Result.success()
    }

    /**
     * Integer division by 100 gives the status class: 204 and 400 give 2 and 4, so the file is
     * removed; 500 gives 5, and a null code skips the check, so the file stays on disk for a later
     * run.
     */
    private fun deleteFileIfSuccess(responseCode: Int?, file: String, eventType: String) {
        responseCode?.let {
            // If event uploaded or bad request then delete event
            if (responseCode.div(100) == 2 || responseCode.div(100) == 4) {
                fileWriter.deleteFile(file, eventType)
                Log.i(TAG, "File deleted successfully $file")
            }
        }
    }


    /**
     * Names containing .log always qualify. Any other file, such as a .tmp still being appended
     * to, qualifies only once its age exceeds METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS:
     * with a limit of L ms, a file touched exactly L ms ago is skipped because the test uses <=.
     */
    private fun checkWhetherFileNeedsToBeUploaded(file: String): Boolean {
        val currentTime = Timestamp(System.currentTimeMillis()).time
        val lastUpdatedDate = fileWriter.getLastUpdatedDateOfFile(file,
            eventType
        )

        // If not the log files, then only upload file that have not been updated in last 4 minutes.
        if (!file.contains(".log") && currentTime - lastUpdatedDate <= METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS) {
            return false
        }
        return true
    }


    /**
     * Only the exact string MetricEvent selects the metric endpoint, and every other type posts to
     * the crash endpoint, matching the directory PrivateAppFileWriter picks.
     */
    private fun getEndpoint(eventType: String): String {
        return if (eventType == "MetricEvent") "https://payments.example/v3/sdk/metric-events" else "https://payments.example/v3/sdk/crash-events"
    }

    /**
     * JSONObject.put with a null value leaves the key out, so inputs missing from the worker Data
     * do not appear in the line.
     */
    private fun createEventsMetadataPayload(workerParams:  WorkerParameters) : String {
        return JSONObject().apply {
            put("sessionId", sessionId)
            put(APP_ID, context.packageName)
            put(BRAND, Build.BRAND)
            put(DEVICE, Build.DEVICE)
            put(BUILD_ID, Build.ID)
            put("clientId", clientId)
            put("clientSdkVersion", workerParams.inputData.getString("clientSdkVersion"))
            put("clientSdkName", workerParams.inputData.getString("clientSdkName"))
            put("clientAdditionalMetadata", workerParams.inputData.getString("clientAdditionalMetadata"))
            put(INSTRUMENTATION_SDK_VERSION, "L.1.0.0")
            put(MSHOP_VERSION, getAmazonShoppingIndiaAppVersion())
            put(PRODUCT, Build.PRODUCT)
            put(RELEASE_VERSION, Build.VERSION.RELEASE)
            put(ANDROID_SDK_VERSION, Build.VERSION.SDK_INT)
        }.toString()
    }

    /**
     * A NameNotFoundException for the package named in the companion becomes the
     * MSHOP_NOT_INSTALLED marker string instead of failing the upload.
     */
    private fun getAmazonShoppingIndiaAppVersion(): String{
        return try {
            context.packageManager.getPackageInfo(AMAZON_SHOPPING_INDIA_MSHOP_PACKAGE_NAME, 0).versionName!!
        } catch(e: PackageManager.NameNotFoundException) {
            MSHOP_NOT_INSTALLED
        }
    }

    /**
     * Produces four newline-terminated lines in a fixed order: iv, encrypted session key,
     * encrypted data and client id.
     */
    private fun enrichDataWithIvAndSessionKey(aesEncryptedObject: Map<String, String>): String {
        return StringBuilder().apply {
            append("${aesEncryptedObject["iv"]}\n")
            append("${aesEncryptedObject["encryptedSessionKey"]}\n")
            append("${aesEncryptedObject["encryptedData"]}\n")
            append("${aesEncryptedObject["clientId"]}\n")
        }.toString()
    }

    companion object {
        private val TAG = EventsPublisherWorker::class.java.simpleName
        /**
         * This pause follows every file that was posted, whatever the response; skipped or failed
         * files add no delay.
         */
        private val sleepTimeBetweenEachRequestsInMillis = 1000L

        // All Constants
        private const val APP_ID = "appId"
        private const val BRAND = "brand"
        private const val DEVICE = "device"
        private const val BUILD_ID = "buildId"
        private const val INSTRUMENTATION_SDK_VERSION = "instrumentationSdkVersion"
        private const val MSHOP_VERSION = "mshopVersion"
        private const val PRODUCT = "product"
        private const val RELEASE_VERSION = "releaseVersion"
        private const val ANDROID_SDK_VERSION = "sdkVersion"
        private const val MSHOP_NOT_INSTALLED = "mshopNotInstalled"
        private const val AMAZON_SHOPPING_INDIA_MSHOP_PACKAGE_NAME = "in.amazon.mShop.android.shopping"
    }

}
