/*
 * Runs AppConfigWorker once under Robolectric and checks, through its metric events and shared
 * preferences, which merchant id it keeps and how a served configuration starts and stops its
 * periodic reruns.
 */
package com.amazon.apay.commonlib.arcus

import androidx.work.Data
import androidx.work.WorkerParameters
import com.amazon.apay.await
import com.amazon.apay.metricEventNames
import com.amazon.apay.resetLoggers
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager.Companion.SERVED_CONFIGURATION_PROPERTY
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppConfigWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences("lpaconfig", 0)

    /**
     * Each worker run logs one arcusWorkerInitiated event, so this counts the runs so far.
     */
    private fun runs() = metricEventNames(context).count { it == "arcusWorkerInitiated" }

    @Test
    fun modifiedConfigurationSchedulesThePeriodicWorkerAndAFailedSyncStopsIt() {
        resetLoggers()
        val served = File.createTempFile("served", ".json").apply { writeText("{\"syncInterval\": 300}") }
        System.setProperty(SERVED_CONFIGURATION_PROPERTY, served.path)

        AppConfigWorker(context, WorkerParameters(Data.Builder().build())).doWork()

        assertEquals("ALL", preferences.getString("merchant_id", null))
        // At a syncInterval of 300 ms, three or more runs show that the periodic request keeps
        // repeating.
        await { "arcusConfigSyncModified" in metricEventNames(context) && runs() >= 3 }

        served.delete()
        await { "periodicRequestCancelled" in metricEventNames(context) }
        // The pause lets a run already under way finish logging; a worker still scheduled at 300
        // ms would add about three runs in the next 1000 ms.
        Thread.sleep(500)
        val runsWhenCancelled = runs()
        Thread.sleep(1000)
        assertEquals(runsWhenCancelled, runs())
    }

    @Test
    fun theMerchantIdKeptInSharedPreferencesIsUsed() {
        resetLoggers()
        // commit writes synchronously, so the value is stored before doWork reads it.
        preferences.edit().putString("merchant_id", "M1").commit()

        AppConfigWorker(context, WorkerParameters(Data.Builder().build())).doWork()

        assertEquals("M1", preferences.getString("merchant_id", null))
    }
}
