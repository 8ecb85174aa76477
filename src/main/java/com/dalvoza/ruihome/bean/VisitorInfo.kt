package com.dalvoza.ruihome.bean

/**
 * 访客信息
 */
data class VisitorInfo(
    var visitorCode: String? = null,
    var visitorRecordId: Long? = null,
    var visitorName: String? = null,
    var status: Int? = null,
    var visitTime: String? = null,
    var face: String? = null,
    var telphone: String? = null,
    var idCard: String? = null,
    var acceptDepart: Int? = null,
    var visitReason: String? = null,
    var visitTimes: Int? = null,
    var acceptPerson: String? = null,
    var acceptTelphone: String? = null,
    var qrCode: String? = null,
    var leaveTime: Long? = null,
    var fromTime: Long? = null
)
