/*
 * App-wide flags plus an ignored version name, persisted via PreferenceSupport under the name in
 * PreferenceRename.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

/**
 * Every field has a default, so a fresh instance is usable.
 */
@PreferenceRename("sys_setting")
data class SysSetting(
    var isNotRemindWhiteListDialog: Boolean = false,
    var isPolicyNotice: Boolean = true,
    var isFaceNotice: Boolean = true,
    var isAgreeBt: Boolean = true,
    var isChangePwd: Boolean = false,
    var ignoreVersionName: String? = "",
    var refuseSip: Boolean = false,
) : PreferenceSupport()
