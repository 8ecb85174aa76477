/*
 * Holds SIP-related values: person code, SIP number, device code, password and IP address, each
 * nullable and defaulting to null.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("sipInfo")
data class SipInfo(var personCode: Long? = null, var sipNo: String? = null, var deviceCode: String? = null, var sipPassword:String? = null, var ipAddress: String? = null) : PreferenceSupport()
