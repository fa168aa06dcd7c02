/*
 * Checks LogFileManager on the CrashEvent folder. renameLogFile turns a.tmp into a.log and returns
 * the new name, and if the rename fails it throws and the .tmp is gone. trimOldFiles drops the
 * names past a limit from both the list and the disk.
 */
package com.amazon.apay.instrumentation.utils

import com.amazon.apay.instrumentationlib.writer.PrivateAppFileWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogFileManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val fileWriter = PrivateAppFileWriter(context)
    private val crashDir = File(context.filesDir, "CrashEvent")

    @Test
    fun tmpFileIsRenamedToLog() {
        File(crashDir, "a.tmp").writeText("data")

        assertEquals("a.log", LogFileManager.renameLogFile(fileWriter, "a.tmp", "CrashEvent"))
        assertEquals("data", File(crashDir, "a.log").readText())
        assertFalse(File(crashDir, "a.tmp").exists())
    }

    @Test
    fun fileThatCannotBeRenamedIsDeleted() {
        File(crashDir, "a.tmp").writeText("data")
        // A folder named a.log, with a file inside it, sits where the renamed file would go, so
        // the rename fails.
        File(crashDir, "a.log/blocker").apply { parentFile!!.mkdirs() }.writeText("")

        val failure = runCatching { LogFileManager.renameLogFile(fileWriter, "a.tmp", "CrashEvent") }

        assertTrue(failure.isFailure)
        assertFalse(File(crashDir, "a.tmp").exists())
    }

    @Test
    fun onlyTheOldestFileIsTrimmedPastTheLimit() {
        val names = listOf("c.log", "a.log", "b.log")
        names.forEach { File(crashDir, it).writeText("") }

        // trimOldFiles edits the list it is given, so it needs a mutable copy.
        val files = names.toMutableList()
        LogFileManager.trimOldFiles(files, fileWriter, 3, "CrashEvent")
        assertEquals(3, crashDir.list()!!.size)

        // With a limit of 2, a.log goes even though it is second in the list. The list comes back
        // in name order with its first name removed.
        LogFileManager.trimOldFiles(files, fileWriter, 2, "CrashEvent")
        assertEquals(listOf("b.log", "c.log"), files)
        assertEquals(setOf("b.log", "c.log"), crashDir.list()!!.toSet())
    }
}
