/*
 * One visitor record with record id, name, integer status and visit time kept as a string.
 */
package com.dalvoza.ruihome.bean

data class Record(
    var visitorCode: String,//	访客code
   var visitorRecordId: Long,
   var visitorName: String,
   var status: Int,
   var visitTime: String
)
