// Stand-in for the host SDK that calls this library's roles: only what the library uses.
package com.amazon.android.apay.common.internal.roles

import android.content.Context
import org.json.JSONObject

interface SDKAppConfigRole {
    fun getConfigData(context: Context, merchantId: String): JSONObject
}
