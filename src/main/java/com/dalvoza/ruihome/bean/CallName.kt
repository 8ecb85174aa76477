package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * callName defaults to an empty string rather than null, unlike the other beans here.
 */
@h(a = "CallName")
data class CallName(
    var callName:String = "",
):i()
