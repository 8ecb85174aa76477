package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Stored under key "QRCode"; every field is nullable with a null default, so a no-argument
 * instance can be built.
 */
@h(a = "QRCode")
data class QRCode(
    var qrCode: String? = null,
    var projectId: Long? = null,
    var personCode: String? = null,
) : i()
