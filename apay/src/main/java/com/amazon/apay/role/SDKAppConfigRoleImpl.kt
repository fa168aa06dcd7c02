package com.amazon.apay.role

import android.content.Context
import com.amazon.android.apay.common.internal.roles.SDKAppConfigRole
import com.amazon.apay.commonlib.manager.AppConfigManager
import org.json.JSONObject

/**
 * Fulfils the role by passing the context and merchant id straight through.
 */
class SDKAppConfigRoleImpl : SDKAppConfigRole {
    override fun getConfigData(context: Context, merchantId: String): JSONObject {
        return AppConfigManager().getConfigData(context, merchantId)
    }
}
