package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Stored under key "Res"; id defaults to 0 when no value is given.
 */
@h(a = "Res")
data class ResData(
    var id: Int = 0,
): i()
