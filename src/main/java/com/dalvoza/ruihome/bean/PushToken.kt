/*
 * Holds the push registration data (SIP code, platform and target), which can be stored as
 * preferences via PreferenceSupport.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport
import com.ruixun.pushlib.PushUtil

/**
 * PushUtil.getPlatform() runs each time an instance is built without a platform argument.
 */
@PreferenceRename("PushToken")
data class PushToken(
        var sipCode:String? = null,
        var platform:String? = PushUtil.getPlatform(),
        var target:String? = null
):PreferenceSupport()
