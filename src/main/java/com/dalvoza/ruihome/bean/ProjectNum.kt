/*
 * Wraps one project number string, which is null unless set.
 */
package com.dalvoza.ruihome.bean

data class ProjectNum(
    var projectNum:String? = null
)
