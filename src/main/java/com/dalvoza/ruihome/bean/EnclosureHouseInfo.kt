/*
 * Holds one spatial record with its project, elevator and audit fields; being a data class, its
 * equality and copy take in every field listed.
 */
package com.dalvoza.ruihome.bean

/**
 * Every field accepts null, but only sort and isActive (both 0) and enclosureList (null) have
 * defaults, so callers must pass all the others.
 */
data class EnclosureHouseInfo (
    var id : String?,
    var spatialCode : String?,
    var name : String?,
    var alias : String?,
    var ladderControl : String?,
    var projectId : String?,
    var sourceType : String?,
    var sourceCode : String?,
    var parentId : String?,
    var level : String?,
    var sort : Int? = 0,
    var util : String?,
    var linkCode : String?,
    var shortNum : String?,
    var isActive : Int? = 0,
    var companyId : String?,
    var creator : String?,
    var createTime : String?,
    var updatePerson : String?,
    var updateTime : String?,
    var linkName : String?,
    var projectName : String?,
    var projectType : String?,
    var projectCode : String?,
    var elevatorCode : String?,
    var subLevel : String?,
    var levelId : String?,
    var enclosureList : ArrayList<String>? = null
)
