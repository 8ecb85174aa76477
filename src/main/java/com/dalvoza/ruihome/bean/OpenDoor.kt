package com.dalvoza.ruihome.bean

/**
 * Every field is nullable and defaults to null; command codes listed below.
 */
data class OpenDoor(
    var command:String? = null,//命令类型
//    5-IC卡
//    6-二维码
//    7-人脸
//    8-密码
    var deviceCode:String? = null, //设备编码
    var item: Device? = null, //设备列表实体
    var personCode:String? = null //人员编码
    )
