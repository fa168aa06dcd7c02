/*
 * Collects the names, keys, limits and algorithm strings shared across the instrumentation
 * library: worker names, event attribute keys, file rotation limits and encryption settings.
 * Encryptor reads the algorithm strings and the client-to-key map, and it uses the payload key
 * names to label the map it returns.
 */
package com.amazon.apay.instrumentationlib.constants

object Constants {
    // worker IDs
    const val METRIC_EVENTS_PUBLISHER_UNIQUE_WORKER_NAME = "MetricEventsRecordsPublisherWorker"
    const val CRASH_EVENTS_PUBLISHER_UNIQUE_WORKER_NAME = "CrashEventsRecordsPublisherWorker"
    const val GOOGLE_PLAY_SERVICES_SECURITY_PROVIDER_WORKER_NAME = "GooglePlayServicesSecurityProviderWorker"

    //Event Attributes
    const val EVENT = "event"
    const val OPERATION = "operation"
    const val REASON_CODE = "reasonCode"
    const val STACK_TRACE = "stackTrace"
    const val TIMESTAMP = "timestamp"
    const val SESSION_ID = "sessionId"
    const val STITCHING_ID = "stitchingId"
    const val CLIENT_SDK_VERSION = "clientSdkVersion"
    const val CLIENT_SDK_NAME = "clientSdkName"
    const val CLIENT_ADDITIONAL_METADATA = "clientAdditionalMetadata"
    /**
     * Encryptor also uses this key in its output map, so the client ID travels unencrypted next to
     * the encrypted fields.
     */
    const val CLIENT_ID = "clientId"

    // abbreviations
    const val NEW_LINE = "\n"

    // globals
    const val METRIC_EVENTS_MAX_SIZE_PER_FILE_BYTES = 2000
    /**
     * The active-file expiry below is kept one minute shorter than this interval.
     */
    const val METRIC_EVENTS_PUBLISHER_SCHEDULE_TIME_IN_MINS = 5L
    /**
     * 4 * 60 * 1000 = 240,000 ms, one minute shorter than the five-minute publisher schedule
     * above.
     */
    const val METRIC_EVENTS_ACTIVE_FILE_EXPIRY_LIMIT_IN_MILLIS: Long = 4 * 60 * 1000L
    /**
     * Files with the first extension are still being written; files with the second are ready to
     * upload.
     */
    const val ACTIVE_FILE_EXTENSION = ".tmp"
    const val READY_TO_UPLOAD_FILE_EXTENSION = ".log"
    const val MAX_NUMBER_OF_FILES_ALLOWED_IN_CLIENT_DEVICE = 30
    /**
     * These three names key the map built by Encryptor.buildAESEncryptedObject, and each value
     * there is URL-safe Base64 with no padding or wrapping.
     */
    const val AES_ENCRYPTED_DATA = "encryptedData"
    const val IV = "iv"
    const val ENCRYPTED_SESSION_KEY = "encryptedSessionKey"

    // encryption/decryption algorithms
    const val RSA_ALGO = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"
    /**
     * Encryptor sizes the IV from cipher.blockSize, which is 16 bytes for AES, and fills it from
     * SecureRandom on every call.
     */
    const val AES_ALGO = "AES/GCM/NoPadding"

    // Static RSA keys for each Client ID
    // RSA Public Key Format: X509
    // Encoding : Base64 with No-Wrap

    // for kuber deep intent
    val KUBER_DEEP_INTENT_RSA_PUBLIC_KEY_IN_BYTES_ARRAY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4QaFxFp+SJiA0qGASeFb/GiHyhi4+MTq4IhBakzxUpt1HwSjodsP6OvhsVyrt0dhYY/SDT0agdY8kvnmdE5tRb8A4sJsuq8qqudE2rNmvVHZYA2KiS0syE73/BcXqhUppQbmgarG7YxvVeJXfDWwA8jmTNzORfzyURoFl4tW3zMsLJtgly7RNnoP3ZDeuZj51i/pRlqetD7dXlXZmNH45ixdX4pHv7yp5Q2iUaMBKAhPNJwYrifwQOZrnRjoCAXF/ypE+mHiMF3OwE+k9+zLpTpid1+dp3cPujzPv+wnxWLerhuSA1KJYl40WFhYhzEzbdOzXFr4RTn3jgQLGD9kdQIDAQAB"

    // for Kuber hardened
    val KUBER_HARDENED_RSA_PUBLIC_KEY_IN_BYTES_ARRAY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8CDwZQKMbA3uzofCmrRU/y0A1NMu9s8CK1dxccSDMBWzhtyK32kgTC5OiGwlxXDbCb8OrA4BNOL+1+OT2ZDa9LH9te+UqSpfD8d2ZGCnEEFrzhZSwGU+RJ+XdN+4KAfJkKAzxftXTeK4QYMGZhanntQCCqFyYJMt415uU8CsM93cyME+slzg3I/c9Esx7TAKVv2leTvk5/A9WV0NdijFpLwvYzdzg2Vo+bSFZ4rj7LtJcsQCEvZFlTZYulKa/i9eeHSDlVJD32eZ2vnB+iZWDkNtKGx6xN4i4XKQJtg/Cb2YQmEdUR0I6yuVDfFxGO81R013ZcbiUCE9rIqMPTpVQQIDAQAB"

    // for LWA lite
    val LWA_LITE_RSA_PUBLIC_KEY_IN_BYTES_ARRAY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmHqeYAAErDJ4U2srkiFOiQ9quTW6dJPJLUUpYA6YmcxRn0dMlKfDHfSUcKiCrLdqlENEJ7uT8x3ph/qLNdKGUVBT2zwLRNHdV/KLD0ZocspoD9gyfXI8SWXANmcQySeCEioSkISwzXOzgV6ILfHp7rIXDIQjuPpGfiZxRkWYXa3OFBigr0TDFQOSZAhlXrV3o7dHP/e2V+Po0UVNXYIF7iRJ78T3fNweX1vgWs7f5mnj21YIY7KoyneOXbuV+cmIrD6/NQP/oZWhL6qaDdqBftrCc0GN2WGQ6cB1jLV2uS4Xs25Xfirj0FHZOcFyCRY4BgKDnn/d0VIK7MiGd7gsUwIDAQAB"

    /**
     * Encryptor looks up its clientId here with !!, so an unlisted ID fails with an exception
     * wrapped in its generic encryption Exception. Each value is decoded as NO_WRAP Base64 into an
     * X.509 key.
     */
    val CLIENT_ID_TO_RSA_PUBLIC_KEYS_MAPPING: Map<String, String> = mapOf(
        "99541bef-5031-48f9-be9e-1c461ea7f7a9" to KUBER_DEEP_INTENT_RSA_PUBLIC_KEY_IN_BYTES_ARRAY,
        "f6feefbb-ec15-40fc-a95d-920d767d36f0" to KUBER_HARDENED_RSA_PUBLIC_KEY_IN_BYTES_ARRAY,
        "66342e6a-221b-4be7-acdf-953a00dabf02" to LWA_LITE_RSA_PUBLIC_KEY_IN_BYTES_ARRAY
    )
    const val METRIC_EVENT = "MetricEvent"
    const val CRASH_EVENT = "CrashEvent"
    const val METADATA_EVENT = "MetadataEvent"
}
