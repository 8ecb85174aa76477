/*
 * One token string, persisted via PreferenceSupport; it defaults to empty.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("token")
data class Token(var token: String = "") : PreferenceSupport()
