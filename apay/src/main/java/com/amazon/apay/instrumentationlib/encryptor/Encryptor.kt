package com.amazon.apay.instrumentationlib.encryptor

import android.util.Base64
import com.amazon.apay.instrumentationlib.constants.Constants.AES_ALGO
import com.amazon.apay.instrumentationlib.constants.Constants.AES_ENCRYPTED_DATA
import com.amazon.apay.instrumentationlib.constants.Constants.CLIENT_ID
import com.amazon.apay.instrumentationlib.constants.Constants.CLIENT_ID_TO_RSA_PUBLIC_KEYS_MAPPING
import com.amazon.apay.instrumentationlib.constants.Constants.ENCRYPTED_SESSION_KEY
import com.amazon.apay.instrumentationlib.constants.Constants.IV
import com.amazon.apay.instrumentationlib.constants.Constants.RSA_ALGO
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts each payload with a fresh AES session key, then wraps that key with the RSA public key
 * mapped to clientId.
 */
class Encryptor(private val clientId: String) {
    /**
     * Encrypt data using AES encryption algorithm.
     * @param: String(data to be encrypted)
     * @return: Map<String, String>(consists of ENCRYPTED DATA, iv, Encrypted session Key and client ID)
     */
    fun encryptUsingAES(dataToBeEncrypted: String): Map<String, String> {
        // Any failure, including an unmapped clientId, is rethrown as a plain Exception that keeps
        // the original as its cause.
        return try {
            // randomly generated symmetric key for each data method call.
            val sessionKey: SecretKey = getRandomSessionKey()
            // cipher instance for using symmetric algorithm
            val cipher: Cipher = Cipher.getInstance(AES_ALGO)

            // converting AES key from Secret Key type to SecretKeySpec type.
            val codingKey = SecretKeySpec(sessionKey.encoded, "AES")

            // Instantiating initialization vector, cipher block size = 16 for AES encryption
            val iv = ByteArray(cipher.blockSize)

            // Initialization Vector is a pseudo random data
            SecureRandom().nextBytes(iv)

            // iv object to pass into cipher.init() method
            val ivSpec = IvParameterSpec(iv)

            // initializing the cipher in Encryption mode.
            cipher.init(Cipher.ENCRYPT_MODE, codingKey, ivSpec)

            // encrypted data in bytes, using session key
            val cipherText = cipher.doFinal(dataToBeEncrypted.toByteArray(StandardCharsets.UTF_8))

            // The raw 32-byte session key is what gets RSA-encrypted. The !! throws when clientId
            // has no entry, and the catch below wraps that error.
            val encryptedSessionKey = encryptUsingRSA(sessionKey.encoded, getPublicKey(
                CLIENT_ID_TO_RSA_PUBLIC_KEYS_MAPPING[clientId]!!))

            // building encrypted map object
            buildAESEncryptedObject(encryptedSessionKey, cipherText, iv)
        } catch (e: Exception) {
            throw Exception("Exception occured while encrypting data using AES encryption algorithm.", e)
        }
    }

    /**
     * Using following method to build a AES encrypted map object.
     * @param: ByteArray(encryptedSessionKey), ByteArray(cipherText), ByteArray(initializationVector)
     * @return: Map<String, String>(encryptedMessage(String), iv(String), encryptedSessionKey(String), clientId(String))
     */
    private fun buildAESEncryptedObject(
        encryptedSessionKey: ByteArray,
        cipherText: ByteArray,
        initializationVector: ByteArray,
    ): Map<String, String> {
        // URL-safe, unpadded, single-line Base64 keeps '+', '/', '=' and newlines out of the
        // values. A reader must decode all three fields with the same flags.
        val encodedCipherText: String = String(Base64.encode(cipherText, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        val encodedIV: String = String(Base64.encode(initializationVector, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        val encodedSessionKey: String = String(Base64.encode(encryptedSessionKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        // clientId goes out unencrypted next to the three encoded values.
        return mapOf(
            AES_ENCRYPTED_DATA to encodedCipherText,
            IV to encodedIV,
            ENCRYPTED_SESSION_KEY to encodedSessionKey,
            CLIENT_ID to clientId
        )
    }

    /**
     * Encrypt data using RSA encryption algorithm.
     * @param: ByteArray(dataToBeEncrypted), PublicKey
     * @return: ByteArray(encrypted Session Key)
     */
    private fun encryptUsingRSA(
        dataToBeEncrypted: ByteArray,
        publicKey: PublicKey,
    ): ByteArray {
        // Failures here reach the caller wrapped twice, once here and once by encryptUsingAES.
        return try {
            // cipher instance for using assymmetric algorithm
            val cipher: Cipher = Cipher.getInstance(RSA_ALGO)

            // initializing the cipher in Encryption mode
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            // encrypted data stored in byteArray format
            val cipherTextInBytes = cipher.doFinal(dataToBeEncrypted)
            cipherTextInBytes
        } catch (e: Exception) {
            throw Exception("Exception occured while encrypting session key using RSA encryption algorithm.", e)
        }
    }

    companion object {
        /**
         * 256 bits gives a 32-byte session key.
         */
        const val AES_KEY_SIZE: Int = 256
        const val AES = "AES"
    }
    /**
     * Generate and return random session key for one time encryption.
     * It's a AES Secret Key.
     * @return: SecretKey(AES Session Key used for encryption)
     */
    private fun getRandomSessionKey(): SecretKey {
        // A new generator and key on every call, so no two payloads share a session key.
        val keyGenerator = KeyGenerator.getInstance(AES)
        keyGenerator.init(AES_KEY_SIZE)
        return keyGenerator.generateKey()
    }
    private fun getPublicKey(publicKey: String): PublicKey {
        // The key strings use the standard Base64 alphabet, not the URL-safe one used for output.
        val byteKey: ByteArray = Base64.decode(
            publicKey.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP
        )
        // The bytes must be an X.509 SubjectPublicKeyInfo encoding, or generatePublic throws.
        val X509publicKey = X509EncodedKeySpec(byteKey)
        val kf = KeyFactory.getInstance("RSA")

        return kf.generatePublic(X509publicKey)
    }
}
