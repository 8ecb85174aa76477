/*
 * Wraps a list of Record with three integer counts: pages, pageSize and total.
 */
package com.dalvoza.ruihome.bean

import java.util.ArrayList

data class RecordList(
    var data: ArrayList<Record>,
    var pages: Int,
    var pageSize: Int,
    var total: Int,
)
