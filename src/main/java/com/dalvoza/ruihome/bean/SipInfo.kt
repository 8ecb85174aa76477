package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Stored under key "sipInfo"; personCode is a Long here, while QRCode keeps it as a String.
 */
@h(a = "sipInfo")
data class SipInfo(var personCode: Long? = null, var sipNo: String? = null, var deviceCode: String? = null, var sipPassword:String? = null, var ipAddress: String? = null) : i()
