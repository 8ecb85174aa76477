/*
 * Holds a house's SIP number, spatial code and member list as PreferenceSupport data, named by
 * PreferenceRename.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

import java.util.ArrayList

/**
 * All fields default to null, so an empty instance can be built.
 */
@PreferenceRename("HouseSipInfo")
data class HouseSipInfo(
    var sOrgId: Int? = null,
    var spatialCode: String? = null,
    var sipNo: String? = null,
    var memberList: ArrayList<Member>? = null
) : PreferenceSupport() {
}
