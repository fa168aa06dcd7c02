// Stand-in for the host SDK that calls this library's roles: only what the library uses.
package com.amazon.android.apay.common.internal.roles

import android.content.Context

interface SDKInitializationRole {
    fun initialize(context: Context, merchantId: String)
}
