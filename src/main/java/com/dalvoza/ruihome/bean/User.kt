/*
 * Phone, password, codes and new password, all nullable with null defaults, persisted via
 * PreferenceSupport.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("user")
data class User(
    var telphone: String? = null,
    var password: String? = null,
    var code: String? = null,

    var newPassword: String? = null,

    var smsAuthCode: String? = null,
) : PreferenceSupport()
