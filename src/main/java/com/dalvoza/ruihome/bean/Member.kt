package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * All fields default to null, so a no-argument constructor exists.
 */
@h(a = "Member")
data class Member(
    var sipNo:String? = null,
    var type:Int? = null
):i()
