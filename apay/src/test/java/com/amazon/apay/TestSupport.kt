package com.amazon.apay

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.amazon.apay.instrumentationlib.logger.KuberMetricEventsLogger
import com.amazon.apay.instrumentationlib.utils.SessionIdProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Security

/** Registers an app whose activity handles upi://pay, as the device's package manager lists it. */
fun registerUpiApp(context: Context, packageName: String, label: String, version: String) {
    val packageManager = shadowOf(context.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        versionName = version
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            name = label
        }
    })
    val component = ComponentName(packageName, "$packageName.Pay")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme("upi")
        addDataAuthority("pay", null)
    })
}

/** The loggers are singletons over a context; each test gets a new application. */
fun resetLoggers() {
    SessionIdProvider.clear()
    KuberMetricEventsLogger.clear()
}

/** The metric events written so far, one JSON line each; a file renamed meanwhile is skipped. */
fun metricEvents(context: Context): List<String> = File(context.filesDir, "MetricEvent").listFiles().orEmpty()
    .sorted().flatMap { runCatching { it.readLines() }.getOrDefault(emptyList()) }

fun metricEventNames(context: Context): List<String> =
    metricEvents(context).mapNotNull { Regex("\"event\":\"([^\"]*)\"").find(it)?.groupValues?.get(1) }

/** Waits for work done on background threads. */
fun await(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
    }
    assertTrue("condition not met in time", condition())
}

/**
 * Android picks a provider that takes the 16-byte GCM IV that Encryptor uses; of this JVM's
 * providers only BouncyCastle does, so it goes first.
 */
fun useBouncyCastleFirst() {
    val bouncyCastle = Security.getProvider("BC")
    Security.removeProvider("BC")
    Security.insertProviderAt(bouncyCastle, 1)
}
