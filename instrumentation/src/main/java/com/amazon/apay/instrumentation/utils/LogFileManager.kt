/*
 * Helps manage the log files kept for each event type, in two ways: it closes an active .tmp file
 * by renaming it to .log, and it keeps the number of files bounded.
 */
package com.amazon.apay.instrumentation.utils

import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter

internal object LogFileManager {
    val tag = this::class.simpleName

    /**
    Rename the .tmp file to .log extensions, else if unable to rename, delete the file. Returns
    file with .log extension suffixed
     */
    fun renameLogFile(
        fileWriter: PrivateAppFileWriter,
        currentActiveFile: String,
        eventType: String
    ): String {
        // Assumes a four-character suffix, so "events1.tmp" becomes "events1.log".
        val inactiveFileName = currentActiveFile.substring(0, currentActiveFile.length - 4) + ".log"
        try {
            fileWriter.renameFile(
                currentActiveFile,
                inactiveFileName,
                eventType
            )
        } catch (e: Exception) {
            // If the rename fails, the .tmp file is deleted before the exception is rethrown, so
            // its events are dropped rather than retried.
            fileWriter.deleteFile(currentActiveFile, eventType)
            throw(e)
        }
        return inactiveFileName
    }

    fun trimOldFiles(listOfFiles: MutableList<String>, fileWriter: PrivateAppFileWriter, maxFiles: Int, eventType: String) {
        // Deletes at most one file per call, the first by name. For example, with maxFiles 2 and
        // [c, a, b], sorting gives [a, b, c] and only a is removed.
        if (listOfFiles.size > maxFiles) {
            listOfFiles.sort()
            fileWriter.deleteFile(listOfFiles.first(), eventType)
            listOfFiles.removeFirst()
        }
    }
}
