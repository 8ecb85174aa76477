package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Stores the whole list as one string field, which defaults to null when unset.
 */
@h(a = "Bles")
data class Bles (
    var blelistString: String ?= null
):i()
