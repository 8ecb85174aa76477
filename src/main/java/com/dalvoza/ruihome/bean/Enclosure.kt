/*
 * Mutable record whose generated equals, hashCode and copy cover all thirteen constructor
 * properties.
 */
package com.dalvoza.ruihome.bean

/**
 * The last four properties default to null, so callers may omit them.
 */
data class Enclosure(
    var id:Long,
    var name:String,
    var sort:Int,
    var spatialCode:String,
    var companyId:String,
    var linkName:String,
    var parentId:Long,
    var shortNum:String,
    var updateTime:String,
    var setCode:Long? = null,
    var level:Int ? = null,
    var sipCode:String ? = null,
    var canCall:Int? = null,
) {

}
