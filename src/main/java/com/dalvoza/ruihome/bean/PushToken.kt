package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i
import com.ruixun.pushlib.PushUtil

/**
 * platform is taken from PushUtil.getPlatform() each time the default is used.
 */
@h(a = "PushToken")
data class PushToken(
        var sipCode:String? = null,
        var platform:String? = PushUtil.getPlatform(),
        var target:String? = null
):i()
