package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

/**
 * The name in this annotation is passed as a plain string; code that reads or writes this class by
 * that name depends on it staying the same.
 */
@PreferenceRename("currentHouse")
data class House(
    var employeeType: String? = null, //字符型
    var enclosureId: Long? = null,
    var projectId: Long? = null,
    var projectCode: String? = "0", //默认为0
    var name: String? = null,
    var fullName: String? = null,
    var sort: Int? = null,
    var sourceCode: String? = null, //字符型
    var enclosureCode: String? = null, //字符型
    var projectName: String = "九号大院", //默认"九号大院"
    var linkName: String? = null,
    var parentId: Int? = null, //整型
    var shortNum: String? = null, //字符型
    var updateTime: String? = null, //字符型;//更新时间
    var endTime: String? = null, //字符型;//过期时间
    var isExpired: Int = 1,// 是否过期 0-过期   1-有效
    var familyNum: Int = 0,
    var buildingCode: String? = null//房子栋代码
) : PreferenceSupport() {

    // 项目名称与全称拼接
    fun getProjectFullName(): String {
        // A null fullName is left out, giving just the projectName.
        return this.projectName + (fullName ?: "")
    }
}
