/*
 * Call settings held in four nullable fields, none of which has a default.
 */
package com.dalvoza.ruihome.bean

data class UserCallSetDTO(
    var empId: String?,
    var spacialOrgCode: String?,
    var appCall: Int?,
    var phoneCall: Int?
)
