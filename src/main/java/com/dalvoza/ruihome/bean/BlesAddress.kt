package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * bleAddress defaults to null, so callers must handle an unset address.
 */
@h(a = "BlesAddress")
data class BlesAddress (
    var bleAddress: String ?= null
):i()
