/*
 * Wraps one integer id that defaults to 0, declared under the name Res.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("Res")
data class ResData(
    var id: Int = 0,
): PreferenceSupport()
