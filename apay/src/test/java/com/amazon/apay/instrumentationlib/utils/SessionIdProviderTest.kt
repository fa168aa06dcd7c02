/*
 * Checks that SessionIdProvider gives the same session id for the same holder until clear is
 * called, and a new id after that. It also checks that the security provider worker reaches its
 * failure log when Play services are absent.
 */
package com.amazon.apay.instrumentationlib.utils

import com.amazon.apay.await
import com.amazon.apay.instrumentationlib.model.ClientSdkData
import com.amazon.apay.resetLoggers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SessionIdProviderTest {
    @Test
    fun oneSessionIdPerHolderAndTheProviderWorkerRunsToItsFailureBranch() {
        resetLoggers()
        val data = ClientSdkData("client", RuntimeEnvironment.getApplication(), null, null, null)

        val sessionId = SessionIdProvider.getInstance(data).sessionId
        assertEquals(sessionId, SessionIdProvider.getInstance(data).sessionId)
        // clear drops the kept instance, so the next getInstance builds a new one with a new id.
        SessionIdProvider.clear()
        assertNotEquals(sessionId, SessionIdProvider.getInstance(data).sessionId)

        // No Play services here: installIfNeeded throws GooglePlayServicesNotAvailableException.
        await { ShadowLog.getLogsForTag("SecurityProviderWorker").any { it.msg == "Unable to update GooglePlayServices" } }
    }
}
