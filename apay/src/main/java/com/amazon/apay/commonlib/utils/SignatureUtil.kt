/*
 * Computes hex fingerprints of app signing certificates and Base64-encodes strings.
 * getSignatureFingerprint parses the signature bytes as an X.509 certificate. It digests the
 * certificate's encoded form with the requested algorithm and renders the digest as lowercase hex.
 */
package com.amazon.apay.commonlib.utils

import android.content.pm.Signature
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

object SignatureUtil {

    private const val HEX_STRING_FORMAT = "%02x"
    private const val CERTIFICATE_TYPE = "X.509"

    @Throws(IOException::class, CertificateException::class, NoSuchAlgorithmException::class)
    fun getSignatureFingerprint(signature: Signature, hashingAlgorithm: String): String? {
        // With "SHA-256" the digest is 32 bytes, so the returned fingerprint is 64 hex characters.
        return toHexString(getFingerprint(hashingAlgorithm, getCertificateFromByteArray(signature.toByteArray()).encoded))
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun getFingerprint(algorithm: String, data: ByteArray): ByteArray {
        // Throws NoSuchAlgorithmException when no installed provider offers a digest under the
        // given name.
        return MessageDigest.getInstance(algorithm).digest(data)
    }

    private fun toHexString(data: ByteArray?): String? {
        // With a Byte argument, %02x prints negative bytes unsigned in lowercase, e.g. -1 gives
        // "ff" and 10 gives "0a", the form of the fingerprint constants in MshopUtil.
        return data?.joinToString("") { HEX_STRING_FORMAT.format(it) }
    }

    @Throws(CertificateException::class, IOException::class)
    fun getCertificateFromByteArray(certificateBytes: ByteArray?): Certificate {
        // use closes the stream even when parsing throws a CertificateException.
        ByteArrayInputStream(certificateBytes).use { input ->
            return CertificateFactory
                .getInstance(CERTIFICATE_TYPE)
                .generateCertificate(input)
        }
    }

    fun getBase64Encoding(metaData: String, encodingStrategy: Int): String {
        // Flags are android.util.Base64 flags: with Base64.DEFAULT, "ab" becomes "YWI=" followed
        // by a newline, while NO_WRAP gives just "YWI=".
        val encodedValue = Base64.encode(metaData.toByteArray(), encodingStrategy)
        return String(encodedValue)
    }
}
