/*
 * Holds a SIP number and type, which can be stored as preferences through PreferenceSupport.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("Member")
data class Member(
    var sipNo:String? = null,
    var type:Int? = null
):PreferenceSupport()
