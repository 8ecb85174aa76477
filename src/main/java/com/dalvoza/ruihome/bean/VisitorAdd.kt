/*
 * Carries the fields of one visitor registration: visitor identity, the visit's times, count and
 * reason, and the visited unit and person.
 */
package com.dalvoza.ruihome.bean

/**
 * Every property is nullable with a null default, so an instance can be built with only the fields
 * already known.
 */
data class VisitorAdd
(
        var id: Int?=null,
        var fromTime: String?=null,
        var leaveTime: String?=null,
        var visitorName: String?=null,
        var visitTime: String?=null,
        var faceId: String?=null,
        var telphone: String?=null,
        var idCard: String?=null,
        var acceptDepart: Long?=null,//拜访单位
        var visitReason: String?=null,//拜访事由
        var visitTimes: Int?=null,//次数
        var isSelf: Int?=null,
        var acceptUser: Long?=null,//  被拜访人
        var acceptTelphone: String?=null //被拜访人电话
)
