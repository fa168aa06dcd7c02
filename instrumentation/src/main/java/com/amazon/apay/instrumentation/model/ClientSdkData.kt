/*
 * Carries the client's id, Android context and optional app details into the instrumentation code.
 */
package com.amazon.apay.instrumentation.model

import android.content.Context

class ClientSdkData(
    val clientId: String,
    val context: Context,
    val appName: String?,
    val appVersion: String?,
    val appMetadata: String?
);
