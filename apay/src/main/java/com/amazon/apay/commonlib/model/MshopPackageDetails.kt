package com.amazon.apay.commonlib.model

/**
 * Data class to represent mshop package details.
 */
internal data class MshopPackageDetails(
    /* Flag will represent if mshop is installed or not */
    val isMshop: Boolean,
    /* Represents Major version of mshop application */
    val majorVersion: String?,
    /* Represents Minor version of mshop application */
    val minorVersion: String?
)
