/*
 * Describes one person's profile as a data class extending PreferenceSupport: ids, name, gender,
 * phone, face, id card, update time, organization and a list of House entries.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport
import java.util.ArrayList

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor, and unset
 * fields stay null rather than zero or empty.
 */
@PreferenceRename("userInfo")
data class UserInfo
(
        var personCode: Long?=null,
        var personId: Long?=null,
        var photoCheck: Int?=null,
        var personName: String?=null,
        var gender: Int?=null,
        var telphone: String?=null,
        var face: String?=null,
        var idCard: String?=null,
        var updateTime: String?=null,//更新时间
        var orgId: Long?=null,
        var enclosureList: ArrayList<House>?=null,
        var enclosureId: Long?=null
    ):PreferenceSupport()
