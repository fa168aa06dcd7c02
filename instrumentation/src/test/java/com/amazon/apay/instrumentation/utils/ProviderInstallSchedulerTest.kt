/*
 * Checks that ProviderInstallScheduler gives the same session id for the same holder. It also
 * checks that without Play services the provider install fails: a GooglePlayServicesUtil log says
 * so, and SecurityProviderWorker run directly returns Failure.
 */
package com.amazon.apay.instrumentation.utils

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.amazon.apay.await
import com.amazon.apay.instrumentation.model.ClientSdkData
import com.amazon.apay.instrumentation.worker.SecurityProviderWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProviderInstallSchedulerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun oneSessionIdPerHolderAndTheProviderWorkerFailsWithoutPlayServices() {
        val data = ClientSdkData("client", context, null, null, null)

        assertEquals(
            ProviderInstallScheduler.getInstance(data).getSessionId(),
            ProviderInstallScheduler.getInstance(data).getSessionId()
        )
        // The scheduled install runs on a background thread, so the test waits for the log instead
        // of reading it at once.
        await { ShadowLog.getLogsForTag("GooglePlayServicesUtil").any { it.msg.contains("not available") } }
        assertTrue(
            SecurityProviderWorker(context, WorkerParameters(Data.Builder().build())).doWork()
                is ListenableWorker.Result.Failure
        )
    }
}
