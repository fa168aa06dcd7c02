// Stand-in for the remote configuration client and its service, which can't be had here: only the
// members that the library calls. The service is a local JSON file named by the system property
// remote.configuration.file; sync reads it as the served configuration.
package com.amazonaws.mobileconnectors.remoteconfiguration

import android.content.Context
import org.json.JSONObject
import java.io.File

class RemoteConfigurationManager private constructor(private var current: JSONObject) {
    private val attributes = Attributes()
    private var synced: Configuration? = null

    fun openAttributes(): Attributes = attributes

    /** The configuration of the last successful sync, null before one. */
    fun openConfiguration(): Configuration? = synced

    fun sync(callback: ConfigurationSyncCallback) {
        val served = try {
            JSONObject(File(System.getProperty(SERVED_CONFIGURATION_PROPERTY)!!).readText())
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }
        val configuration = Configuration(served)
        synced = configuration
        if (served.toString() == current.toString()) {
            callback.onConfigurationUnmodified(configuration)
        } else {
            current = served
            callback.onConfigurationModified(configuration)
        }
    }

    class Builder(private val appConfigId: String) {
        private var defaultConfiguration = JSONObject()

        fun withDefaultConfiguration(configuration: JSONObject): Builder =
            apply { defaultConfiguration = configuration }

        fun createOrGet(): RemoteConfigurationManager = synchronized(managers) {
            managers.getOrPut(appConfigId) { RemoteConfigurationManager(defaultConfiguration) }
        }
    }

    companion object {
        const val SERVED_CONFIGURATION_PROPERTY = "remote.configuration.file"
        private val managers = HashMap<String, RemoteConfigurationManager>()

        /** Null until one was created for that id. */
        @JvmStatic
        fun getInstance(appConfigId: String): RemoteConfigurationManager? =
            synchronized(managers) { managers[appConfigId] }

        @JvmStatic
        fun forAppId(context: Context, appConfigId: String): Builder = Builder(appConfigId)
    }
}

/** The attributes that a real service chooses a configuration by; the stand-in serves one file to all. */
class Attributes {
    fun addAttribute(name: String, value: Any?): Attributes = this
}

class Configuration(val asJsonObject: JSONObject)

interface ConfigurationSyncCallback {
    fun onConfigurationModified(configuration: Configuration)
    fun onConfigurationUnmodified(configuration: Configuration)
    fun onFailure(ex: Exception?)
    fun onThrottle(waitPeriodMillis: Long)
}
