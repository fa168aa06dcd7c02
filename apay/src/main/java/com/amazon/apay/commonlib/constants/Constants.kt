package com.amazon.apay.commonlib.constants

object Constants {

    /**
     * Refers to Mshop package name for which the services will be initialised.
     * [MSHOP_PKG_NAME] will give information for Mshop present or not and
     * the internal services information like Mshop SuperSdk version
     */
    const val MSHOP_PKG_NAME = "in.amazon.mShop.android.shopping"

    /**
     * Intent action used to bind to the Mshop prefetch service.
     */
    const val INSTRUMENT_DETAILS_ACTION = "com.amazon.mShop.kuber.service.PREFETCH_SERVICE"

    /**
     * Refers to SHA ALGORITHM
     */
    const val SHA_256 = "SHA-256"

    /**
     * This is type of UPI URI we're expecting form merchants
     */
    const val UPI_URI_PREFIX = "upi://pay";

    /**
     * Common Tag used across application for maintaining consistency in logs
     */
    const val KUBER_COMMON_LIB_TAG = "KuberCommonLibraryTag"


    const val DELIMITER = ":"

    /**
     * Refers to App configuration id required to sync the configuration
     */
    const val APP_CONFIGURATION_ID = "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER"

    /**
     * Refers to interval for which app config should be checked in milliseconds
     */
    const val ARCUS_SYNC_INTERVAL_KEY = "syncInterval"

    /**
     * OS used
     */
    const val ANDROID_OS = "Android"

    /**
     * Default Configuration File encoding
     */
    const val DEFAULT_CONFIGURATION_FILE_ENCODING = "UTF-8"

    /**
     * Refers to default configuration file name
     */
    const val DEFAULT_CONFIGURATION_FILE_NAME = "defaultArcusConfig.json"

    /**
     * Refers to key for checking if Mshop is present or not
     */
    const val IS_MSHOP_AVAILABLE = "is_mshop"

    /**
     * Refers to merchantId used to get the configuration for particular provider
     */
    const val ARCUS_MERCHANT_ID = "merchant_id"

    /**
     * Refers to device OS
     */
    const val ARCUS_OS = "os"

    /**
     * Refers to device OS release version
     */
    const val ARCUS_OS_RELEASE_VERSION = "os_release_version"

    /**
     * Refers to device OS's SDK version
     */
    const val ARCUS_OS_SDK_VERSION = "os_sdk_version"

    /**
     * Refers to major version of Mshop
     */
    const val ARCUS_MSHOP_MAJOR_VERSION = "mshop_major_version"

    /**
     * Refers to minor version of Mshop
     */
    const val ARCUS_MSHOP_MINOR_VERSION = "mshop_minor_version"

    /**
     * Refers to SuperSDK version
     */
    const val ARCUS_SUPER_SDK_VERSION = "super_sdk_version"

    /**
     * Default Merchant ID used while fetching configuration when no merchant id is present.
     */
    const val DEFAULT_MERCHANTID = "ALL"

    /**
     * Common shared prefs across library
     */
    const val LPA_SHARED_PREFS_KEY = "lpaconfig"

    /**
     * Worker tag
     */
    const val WORKER_TAG = "AppConfigWorker"

    /**
     * Arcus App details key
     */
    const val APP_DETAILS_KEY = "appDetails"

    /**
     * Arcus device details key
     */
    const val DEVICE_DETAILS = "deviceDetails"

    // Super Sdk events
    const val BOUND_SERVICE_CONNECTION_INITIATED = "boundServiceConnectionInitiated"
    const val BOUND_SERVICE_CONNECTION_COMPLETED = "boundServiceConnectionCompleted"
    const val BOUND_SERVICE_CONNECTION_EXCEPTION = "boundServiceConnectionException"
    const val BOUND_ON_SERVICE_CONNECTED = "boundOnServiceConnected"
    const val BOUND_ON_SERVICE_DISCONNECTED = "boundOnServiceDisConnected"
    const val APP_CONFIG_INITIALIZATION_STARTED = "appConfigInitializationStarted"
    const val APP_CONFIG_INITIALIZATION_COMPLETE = "appConfigInitializationComplete"
    const val APP_CONFIG_CONNECTION_EXCEPTION = "appConfigConnectionException"
    const val APP_CONFIG_SYNC_INVOKED = "appConfigSyncInvoked"
    const val APP_CONFIG_ALREADY_SYNCED = "appConfigAlreadySynced"
    const val APP_CONFIG_RETURN_DEFAULT = "defaultConfigReturned"
    const val ARCUS_ALREADY_INITIALIZED = "arcusAlreadyInitialized"
    const val ARCUS_DEFAULT_CONFIG = "arcusDefaultConfig"
    const val INITIALIZING_ARCUS = "initializingArcus"
    const val PAYMENT_META_DATA_INITIATED = "paymentMetaDataInitiated"
    const val PAYMENT_META_DATA_FETCHED = "paymentMetaDataFetched"
    const val PAYMENT_META_DATA_EXCEPTION = "paymentMetadataException"
    const val PAYMENT_INSTRUMENT_NOT_SUPPORTED = "paymentInstrumentNotSupported"
    const val GET_DEVICE_BINDING_DETAILS_INVOKED = "getDeviceBindingDetailsInvoked"
    const val GET_DEVICE_BINDING_DETAILS_EMPTY_RESPONSE_RECEIVED =
        "getDeviceBindingDetailsEmptyResponseReceived"
    const val WALLET_USE_CASE = "walletUseCase"


    // Mshop and appDetails
    const val MSHOP_SERVICE_INFO = "mshopServiceInfo"
    const val MSHOP_NOT_PRESENT = "mshopNotPresent"
    const val MSHOP_PRESENT = "mshopPresent"
    const val APP_DETAILS_FETCHED_EMPTY = "appDetailsFetchedEmpty"
    const val APP_DETAILS_FETCHED_OVERALL = "appDetailsFetchedOverall"


    // Arcus config worker events
    const val ARCUS_WORKER_INITIATED = "arcusWorkerInitiated"
    const val ARCUS_WORKER_COMPLETED = "arcusWorkerCompleted"
    const val ARCUS_CONFIG_SYNC_MODIFIED = "arcusConfigSyncModified"
    const val ARCUS_CONFIG_SYNC_NOT_MODIFIED = "arcusConfigSyncNotModified"
    const val ARCUS_CONFIG_SYNC_THROTTLED = "arcusConfigSyncThrottled"
    const val ARCUS_CONFIG_SYNC_FAILED = "arcusConfigSyncFailed"
    const val ARCUS_WORKER_EXCEPTION = "arcusWorkerException"
    const val PERIODIC_REQUEST_SCHEDULED = "periodicRequestScheduled"
    const val PERIODIC_REQUEST_CANCELLED = "periodicRequestCancelled"

    // Metric event categories
    const val BOUND_SERVICE = "BoundService"
    const val ARCUS_CONFIG = "ArcusConfig"
    const val ARCUS_WORKER = "ArcusWorker"
    const val PAYMENT_METADATA = "PaymentMetaData"
    const val MSHOP = "Mshop"
    const val DEVICE = "Device"
    const val BUSINESS_METRICS = "BusinessMetrics"
    const val CRASH_OCCURRED = "CrashOccurred"

    /**
     * Refers to merchant key set in AppMetaData.
     */
    const val APP_META_DATA_MERCHANT_ID_PARAM = "MerchantId"

}
