/*
 * Checks that initialize with an Activity installs ApayUncaughtExceptionHandler as the default
 * handler and logs the bound-service and app-config metrics. Any other Context makes it throw
 * APayException.
 */
package com.amazon.apay.role

import android.app.Activity
import android.content.ContextWrapper
import com.amazon.android.apay.common.exception.APayException
import com.amazon.apay.await
import com.amazon.apay.commonlib.exception.ApayUncaughtExceptionHandler
import com.amazon.apay.metricEventNames
import com.amazon.apay.resetLoggers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SDKInitializationRoleImplTest {
    /**
     * The default handler is JVM-wide, so it is saved when the test object is made and put back in
     * tearDown. Without that, the SDK's handler would stay for later tests.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        resetLoggers()
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    @Test
    fun initializeWithAnActivitySetsTheLibraryGoing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        SDKInitializationRoleImpl().initialize(activity, "merchant")

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is ApayUncaughtExceptionHandler)
        await {
            metricEventNames(activity).containsAll(
                listOf("boundServiceConnectionCompleted", "appConfigInitializationComplete")
            )
        }
    }

    @Test(expected = APayException::class)
    fun anyOtherContextIsRefused() {
        // A ContextWrapper around the application is a Context but not an Activity.
        SDKInitializationRoleImpl().initialize(ContextWrapper(RuntimeEnvironment.getApplication()), "merchant")
    }
}
