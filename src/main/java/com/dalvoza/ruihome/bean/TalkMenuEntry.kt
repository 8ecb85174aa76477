/*
 * One menu row: icon resource, title text and function code.
 */
package com.dalvoza.ruihome.bean

import com.dalvoza.ruihome.R

data class TalkMenuEntry(var icon:Int = R.mipmap.ic_launcher,var title:String = "呼叫管理中心",var funCode:Int=999)
