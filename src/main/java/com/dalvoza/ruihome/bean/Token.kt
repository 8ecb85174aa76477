package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * The token defaults to an empty string rather than null, so test for emptiness.
 */
@h(a = "token")
data class Token(var token: String = "") : i()
