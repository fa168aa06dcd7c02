/*
 * Finds, verifies and queries a shopping app's prefetch service. getMshopServiceInfo resolves the
 * services for a fixed action and picks the first one whose package has exactly one signer with a
 * SHA-256 fingerprint equal to the stored production value. Once a BoundServiceConnection has
 * connected, callGetDetailsForInstrumentsUsingBoundService sends a serialized request over the
 * shared binder. fetchMshopDetails separately reports whether the app is installed and splits its
 * version.
 */
package com.amazon.apay.commonlib.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.os.Build
import com.amazon.android.apay.common.model.PrefetchRequest
import com.amazon.android.apay.common.model.constant.PaymentInstrumentType
import com.amazon.android.apay.common.model.constant.PaymentIntentType
import com.amazon.apay.commonlib.model.MshopPackageDetails
import com.amazon.apay.commonlib.service.BoundServiceConnection

internal object MshopUtil {
    private const val PROD_FINGERPRINT =
        "2f19adeb284eb36f7f07786152b9a1d14b21653203ad0b04ebbf9c73ab6d7625"

    private const val DEVO_FINGERPRINT =
        "7cac391937981b6134bdce1fd9834c253181f5abf91ded6078210d0f91ace360"

    fun validateResolvedListHasMShopService(
        context: Context,
        resolveInfoList: List<ResolveInfo>?
    ): ResolveInfo? {
        // Returns the first service that passes the signature check, or null when the list is
        // null, empty or has no match.
        return resolveInfoList?.firstOrNull { queryService ->
            context.packageManager
                .getPackageInfo(
                    queryService.serviceInfo.applicationInfo.packageName,
                    getPackageManagerSignFlag()
                )
                .let {
                    validatePackageSignature(it)
                }
        }
    }

    private fun validatePackageSignature(packageInfo: PackageInfo): Boolean {
        val packageSignature = getPackageSignatureInfo(packageInfo)

        // A package with zero signers or several signers is rejected outright.
        return if (packageSignature.size != 1) {
            false
        } else {
            isFingerprintValid(packageSignature)
        }
    }

    // Only the production signing certificate is accepted
    private fun isFingerprintValid(packageSignature: Array<Signature>): Boolean {
        return validateFingerprintSignature(
            fingerprint = PROD_FINGERPRINT,
            signature = packageSignature[0]
        )
    }

    private fun validateFingerprintSignature(fingerprint: String, signature: Signature): Boolean {
        return try {
            // The fingerprint must equal the constant exactly as a string. Any exception during
            // hashing counts as a mismatch.
            fingerprint == SignatureUtil.getSignatureFingerprint(signature, "SHA-256")
        } catch (exception: Exception) {
            false
        }
    }

    private fun getPackageSignatureInfo(packageInfo: PackageInfo): Array<Signature> {
        // From API 28 the signers come from signingInfo, which needs the GET_SIGNING_CERTIFICATES
        // flag chosen below. Older releases use signatures, requested with GET_SIGNATURES, so both
        // functions must switch on the same version check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.signingInfo!!.apkContentsSigners
        } else {
            packageInfo.signatures!!
        }
    }

    private fun getPackageManagerSignFlag(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
    }

    fun fetchMshopDetails(context: Context): MshopPackageDetails {
        return try {
            val version = context.packageManager.getPackageInfo("in.amazon.mShop.android.shopping", 0).versionName
            val mshoplist = version?.split(":")
            val mshopMajorVersion = mshoplist?.get(0)
            // A versionName of a:b:c:d:e gives major a and minor b:c:d. subList needs at least
            // four parts. Any exception here, including the package not being installed, leads to
            // the catch branch.
            val mshopMinorVersion = mshoplist?.subList(1, 4)?.joinToString(":")

            InstrumentUtil.addMetricEvent("mshopPresent", "Mshop", context)
            MshopPackageDetails(true, mshopMajorVersion, mshopMinorVersion)
        } catch (error: Exception) {
            InstrumentUtil.addMetricEvent("mshopNotPresent", "Mshop", context)
            MshopPackageDetails(false, "", "")
        }
    }

    fun getMshopServiceInfo(context: Context): ServiceInfo? {
        val applicationContext = context.applicationContext
        val resolvedPackagesList =
            applicationContext.packageManager.queryIntentServices(getMshopServiceIntent(), 0)
        val appValidationResponse =
            validateResolvedListHasMShopService(context, resolvedPackagesList)
        InstrumentUtil.addMetricEvent("mshopServiceInfo", "Mshop", context)
        return appValidationResponse?.serviceInfo
    }

    fun getMshopServiceIntent(): Intent {
        return Intent("com.amazon.mShop.kuber.service.PREFETCH_SERVICE")
    }

    fun callGetDetailsForInstrumentsUsingBoundService(
        paymentInstrumentType: PaymentInstrumentType,
        paymentIntentType: PaymentIntentType
    ): String {
        val prefetchRequest = PrefetchRequest(paymentInstrumentType.type, paymentIntentType.type)
        // Returns an empty string when no binder is connected or the remote call returns null.
        return BoundServiceConnection.globalBinderObject
            ?.getDetailsForInstruments(prefetchRequest.toString()) ?: ""
    }
}
