/*
 * Checks how MshopUtil and SignatureUtil recognise the shopping app under Robolectric: the
 * certificate fingerprint format, the split of its version name at the first colon, and that a
 * prefetch service in a package signed with another certificate is neither returned nor bound.
 * Each test installs the package through the shadow package manager with one self-signed test
 * certificate.
 */
package com.amazon.apay.commonlib.utils

import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.util.Base64
import com.amazon.apay.await
import com.amazon.apay.commonlib.manager.BoundServiceManager
import com.amazon.apay.metricEventNames
import com.amazon.apay.resetLoggers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

@RunWith(RobolectricTestRunner::class)
class MshopUtilTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The shadow installs packages and services that the package manager calls made by the code
     * under test then see.
     */
    private val packageManager = shadowOf(activity.packageManager)

    @Before
    fun setUp() {
        // Clears the singleton loggers so metric events from an earlier test's application do not
        // carry over.
        resetLoggers()
    }

    private fun installShoppingApp(version: String) = packageManager.installPackage(PackageInfo().apply {
        packageName = SHOPPING_APP
        versionName = version
        signingInfo = SigningInfo().also {
            Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(TEST_SIGNATURE))
        }
    })

    @Test
    fun fingerprintIsLowercaseHexOfTheCertificateDigest() {
        // A SHA-256 digest is 32 bytes, written as 64 lowercase hex characters with no separators.
        assertEquals(
            "781df7740ed09ae043025260b2b7621fdda7dd4ecc7eb49b1a1b4f2818e11724",
            SignatureUtil.getSignatureFingerprint(TEST_SIGNATURE, "SHA-256")
        )
    }

    @Test
    fun aPrefetchServiceSignedWithAnotherCertificateIsNotBound() {
        installShoppingApp("1:2:3:4")
        val service = ComponentName(SHOPPING_APP, "$SHOPPING_APP.PrefetchService")
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter(MshopUtil.getMshopServiceIntent().action))
        // Confirms that the service is found by its intent action, so the null below comes from
        // the signature check, not from a missing service.
        assertEquals(1, activity.packageManager.queryIntentServices(MshopUtil.getMshopServiceIntent(), 0).size)

        assertNull(MshopUtil.getMshopServiceInfo(activity))
        BoundServiceManager().createBoundServiceConnection(activity)

        // No binding is made, yet the connection flow still logs boundServiceConnectionCompleted,
        // asynchronously, hence the await.
        assertTrue(shadowOf(activity.application).boundServiceConnections.isEmpty())
        await { "boundServiceConnectionCompleted" in metricEventNames(activity) }
    }

    @Test
    fun versionSplitsIntoMajorAndMinor() {
        // Before any install there is no package, so isMshop is false.
        assertFalse(MshopUtil.fetchMshopDetails(activity).isMshop)

        installShoppingApp("a:b")
        // A two-part version still reports no shopping app, even though the package is installed.
        assertFalse(MshopUtil.fetchMshopDetails(activity).isMshop)

        installShoppingApp("a:b:c:d")
        val details = MshopUtil.fetchMshopDetails(activity)
        assertTrue(details.isMshop)
        assertEquals("a", details.majorVersion)
        // Major is the text before the first colon, and minor keeps everything after it, colons
        // included.
        assertEquals("b:c:d", details.minorVersion)
    }

    companion object {
        const val SHOPPING_APP = "in.amazon.mShop.android.shopping"

        /** A self-signed test certificate; its fingerprint was taken with openssl x509 -fingerprint -sha256. */
        val TEST_SIGNATURE = Signature(Base64.decode(
            "MIICCjCCAXOgAwIBAgIUTIPEXqDObfRyE/iP+BrRjHP9QxQwDQYJKoZIhvcNAQELBQAwFjEUMBIGA1UEAwwLVGVzdCBTaWduZXIwIBcN" +
                "MjYxMjE2MTYxMzI0WhgPMjEyNjExMjIxNjEzMjRaMBYxFDASBgNVBAMMC1Rlc3QgU2lnbmVyMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCB" +
                "iQKBgQC7/7WMfXQ+zHUB7Cdx4JkyFjpOuTvhbN4Y1wMWD4IwHEfpaXra85mnl6N+0h3Mq3Dazh8RRz7RF8joe8zO+a1VGBstNShCB9k7" +
                "YnORWU+hxUv8LuGTEXeHWgt+018j4+qrqYrS3JeDT8x9Vg+Qt5DRF3nuN7o5KNDDZWW1fGjmQwIDAQABo1MwUTAdBgNVHQ4EFgQU8AY9" +
                "SlVie11vlYkxuPBbyF7XRSEwHwYDVR0jBBgwFoAU8AY9SlVie11vlYkxuPBbyF7XRSEwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0B" +
                "AQsFAAOBgQB92PGE3N+4vB7W/5xIb0zuDrPZWyeiBnYXhtW/VmPWlPJIptlUaW6rEtS9p7DVePt6RceBt9A8jqirTH+MNZhXW2oFgRH+" +
                "2p+X9mDxSQabVYLxxCW3aKuXamKebEuMixHDwsdHWPKyA0Ta6w63U4/sjpyf1TdsJIF1ykImowegOg==",
            Base64.DEFAULT
        ))
    }
}
