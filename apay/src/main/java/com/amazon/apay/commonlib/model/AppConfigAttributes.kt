package com.amazon.apay.commonlib.model

/**
 * Data class represents attributes of the app configuration.
 */
internal data class AppConfigAttributes(

    /**
     * Represents if mshop app installed on device or not.
     */
    val isMshopAvailable: Boolean,

    /**
     * Represents merchant id.
     */
    val merchantId: String,

    /**
     * Represents OS type.
     */
    val os: String,

    /**
     * Represents OS version.
     */
    val osReleaseVersion: String?,

    /**
     * Represents OS sdk version.
     */
    val osSdkVersion: Int?,

    /**
     * Represents mshop major version.
     */
    val mshopMajorVersion: String?,

    /**
     * Represents mshop minor version.
     */
    val mshopMinorVersion: String?,

    val superSDKVersion: String?
)
