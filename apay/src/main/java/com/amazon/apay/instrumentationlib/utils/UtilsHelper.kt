package com.amazon.apay.instrumentationlib.utils

import android.util.Log

import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter

internal object UtilsHelper {

    val TAG = UtilsHelper::class.simpleName

    /**
     * This method is responsible for converting the file currently in use to a ".log" file by replacing
     * its 4 character extension.
     *
     * Method will throw an exception in case file cannot be renamed.
     *
     * @param fileWriter [PrivateAppFileWriter] used for writing metric files to app's local directory.
     * @param currentActiveFile File which is currently being written by logger.
     * @param eventType Event that's acting as prefix of the above pass file.
     * @return the new file name.
     */
    fun convertFromTmpToLogFile(
        fileWriter: PrivateAppFileWriter,
        currentActiveFile: String,
        eventType: String
    ): String {
        // This drops the last four characters, e.g. "metric_1.tmp" becomes "metric_1" and then
        // "metric_1.log". Names shorter than four characters throw here, before the try, so
        // nothing is deleted.
        val fileType = currentActiveFile.substring(0, currentActiveFile.length - 4)
        val newFileName = "$fileType.log"
        try {
            fileWriter.renameFile(currentActiveFile, newFileName, eventType)
            Log.d(
                TAG,
                "File renamed successfully from $currentActiveFile to $newFileName"
            )
            return newFileName
        } catch (exception: Exception) {
            Log.e(
                TAG,
                "Unable to rename file from $currentActiveFile to $newFileName. Therefore, deleting that file"
            )
            // A file that cannot be renamed is deleted so it is not picked up again, then the
            // original exception goes to the caller.
            fileWriter.deleteFile(currentActiveFile, eventType)
            throw exception
        }
    }

    /**
     * This method is responsible for deleting the oldest file if the files being batched are more
     * than the passed [maxLimit].
     *
     * @param listOfFiles List of files currently present in client device and that needs to be batched in the current execution.
     * @param fileWriter [PrivateAppFileWriter] to perform deletion of files.
     * @param maxLimit Max limit of number of files which can be batched in one iteration.
     * @param eventType Type of event for which the files are present.
     */
    fun deleteOldFilesIfMaxLimitExceeded(
        listOfFiles: MutableList<String>,
        fileWriter: PrivateAppFileWriter,
        maxLimit: Int,
        eventType: String
    ) {
        // At most one file is removed per call, so a list over the limit by more than one stays
        // over it.
        if (listOfFiles.size > maxLimit) {
            // Sorting so the oldest file comes first
            listOfFiles.sort()

            Log.d(
                TAG,
                "Found too many files in client device. Removing oldest file: ${listOfFiles[0]} and skipping those metrics"
            )

            // The first name in String order is removed both from disk and from the caller's list.
            fileWriter.deleteFile(listOfFiles.first(), eventType)
            listOfFiles.removeFirst()
        }
    }
}
