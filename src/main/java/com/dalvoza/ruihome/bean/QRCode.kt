/*
 * Holds a QR code string together with a project id and person code, each nullable and defaulting
 * to null, so a blank instance can be built.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("QRCode")
data class QRCode(
    var qrCode: String? = null,
    var projectId: Long? = null,
    var personCode: String? = null,
) : PreferenceSupport()
