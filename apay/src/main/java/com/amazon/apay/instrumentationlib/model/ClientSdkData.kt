package com.amazon.apay.instrumentationlib.model

import android.content.Context

/**
 * This class holds the client specific data passed by client sdk's / instrumentation library's consumers
 * (currently passed in the constructor of [com.amazon.apay.instrumentationlib.publisher.EventsPublisher]).
 * @param clientId Id of the client (consumer) using the instrumentation library.
 * @param context Context of the application
 * @param appName Client's Application Name
 * @param appVersion Client's application version
 * @param appMetadata Metadata to be attached to metric events. No validation (max key size etc) will be performed
 * on this String.
 */
class ClientSdkData(
    val clientId: String,
    val context: Context,
    val appName: String?,
    val appVersion: String?,
    val appMetadata: String?,
)
