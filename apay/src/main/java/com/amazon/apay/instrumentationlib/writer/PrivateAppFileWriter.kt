/*
 * Keeps event files in two subdirectories of the app's private files directory, one for metric
 * events and one for crash events, and offers append, read, list, inspect, rename and delete on
 * them. Each method picks its directory from the event type the same way: "MetricEvent" selects
 * the metric directory and any other value selects the crash directory.
 */
package com.amazon.apay.instrumentationlib.writer

import android.content.Context
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * Class used to read, write and delete files in the given application's private sandbox
 */
internal class PrivateAppFileWriter(context: Context) {

    private val metricEventsDirectory: File = File(context.filesDir.toString() + "/MetricEvent")
    private val crashEventsDirectory: File = File(context.filesDir.toString() + "/CrashEvent")
    /**
     * mkdir returns false when the directory already exists; the result is ignored, so repeated
     * construction just finds the directories present.
     */
    init {
        metricEventsDirectory.mkdir()
        crashEventsDirectory.mkdir()
    }

    fun write(fileName: String, data: String, eventType: String) {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        try {
            // Opened in append mode, so each call adds to the end of the file and creates it if it
            // is absent; use closes both streams even when the write throws.
            FileOutputStream(File(currDirectory, fileName), true).apply {
                use {
                    BufferedOutputStream(it).apply {
                        use {
                            write(data.toByteArray())
                        }
                    }
                }
            }
        } catch(e: IOException) {
            // The cause is kept but the type becomes a plain Exception, so callers must catch
            // Exception rather than IOException.
            throw Exception("Unable to write data to file with file name: $fileName and data: $data", e)
        }
    }

    fun read(fileName: String, eventType: String): String {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        return try {
            val input = StringBuilder()
            FileInputStream(
                File(
                    currDirectory,
                    fileName
                )
            ).apply {
                use {
                    BufferedReader(InputStreamReader(it, Charsets.UTF_8)).apply {
                        use {
                            // Appends one char at a time, so the result is the whole file as a
                            // single String, newlines included.
                            var ch: Int
                            // Decoded as UTF-8, the charset that write encodes with.
                            while ((read().also { ch = it }) != -1) {
                                input.append(ch.toChar())
                            }
                        }
                    }
                }
            }

            input.toString()
        } catch(e: IOException) {
            throw Exception("Error occured when trying to read file with file name: $fileName", e)
        }
    }

    fun deleteFile(fileName: String, eventType: String): Boolean {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        // File.delete returns false instead of throwing when the file is missing or cannot be
        // removed.
        return File(currDirectory, fileName).delete()
    }

    fun listOfFiles(eventType: String): MutableList<String> {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        return currDirectory.list().toMutableList()
    }

    fun getLastUpdatedDateOfFile(fileName: String, eventType: String) : Long {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        val file = File(currDirectory, fileName)
        // lastModified returns 0 for a missing file, which the publisher's age check treats as old
        // enough to upload.
        return file.lastModified()
    }

    fun getSizeOfFile(fileName: String, eventType: String) : Long {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        val file = File(currDirectory, fileName)
        return file.length()
    }

    fun renameFile(currFileName: String, newFileName: String, eventType: String): Boolean {
        val currDirectory = if ("MetricEvent" == eventType) { metricEventsDirectory } else { crashEventsDirectory }
        // Both names resolve in the same directory, so a rename never moves a file between event
        // types; a failed rename throws, so any returned value is true.
        val isRenameSuccessfull = File(currDirectory, currFileName).renameTo(File(currDirectory, newFileName))
        if (!isRenameSuccessfull) {
            throw Exception("Unable to rename file from $currFileName to $newFileName")
        }
        return isRenameSuccessfull
    }

}
