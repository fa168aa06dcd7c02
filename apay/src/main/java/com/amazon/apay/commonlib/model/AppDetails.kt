package com.amazon.apay.commonlib.model

import com.google.gson.annotations.SerializedName

/**
 * Data class which represents packageName, name and version of an application.
 *
 * @property packageName Package name of the application.
 * @property applicationName Application name of the application.
 * @property version Version name of the application.
 */
internal data class AppDetails(
    @SerializedName("packageName")
    val packageName: String,

    @SerializedName("applicationName")
    val applicationName: String,

    @SerializedName("version")
    val version: String,
)
