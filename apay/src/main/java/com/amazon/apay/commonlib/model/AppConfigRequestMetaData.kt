/*
 * Holds an app configuration id, default configuration file name and encoding, all fixed at
 * construction.
 */
package com.amazon.apay.commonlib.model

internal class AppConfigRequestMetaData(val appConfigurationId : String, val defaultConfigurationFileName : String, val encoding : String)
