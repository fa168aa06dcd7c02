/*
 * Checks that SDKAppConfigRoleImpl first gives the default configuration and logs
 * defaultConfigReturned. After AppConfigWorker has run against a served file, it gives the served
 * values instead.
 */
package com.amazon.apay.role

import androidx.work.Data
import androidx.work.WorkerParameters
import com.amazon.apay.await
import com.amazon.apay.commonlib.arcus.AppConfigWorker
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
class SDKAppConfigRoleImplTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun defaultConfigurationFromTheAssetThenTheSyncedOne() {
        resetLoggers()
        // 900000 ms is 15 minutes, the default syncInterval.
        assertEquals(900000L, SDKAppConfigRoleImpl().getConfigData(context, "merchant").getLong("syncInterval"))
        await { "defaultConfigReturned" in metricEventNames(context) }

        val served = File.createTempFile("served", ".json").apply { writeText("{\"syncInterval\": 60000}") }
        // The property points the configuration manager at the temp file. It is set before doWork,
        // so the worker syncs the value 60000 from that file.
        System.setProperty(SERVED_CONFIGURATION_PROPERTY, served.path)
        AppConfigWorker(context, WorkerParameters(Data.Builder().build())).doWork()

        assertEquals(60000L, SDKAppConfigRoleImpl().getConfigData(context, "merchant").getLong("syncInterval"))
    }
}
