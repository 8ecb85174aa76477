package com.dalvoza.ruihome.bean

/**
 * Which optional field is filled depends on passType: qrCode for 2, cardNo for 1.
 */
data class Pass(
    var deviceCode:String? = null, //设备编码
    var passType:Int? = null, //1 表示ic卡，4表示密码，2表示二维码
    var userCode:String? = null,
    var qrCode: String? = null,//通行码 passType=2时携带qrCode
    var passTime:String? = null,//通行码有效期 字符串：格式 yyyy-mm-dd
    var cardNo:String? = null,//卡号，passType=1时携带
    var faceId:String? = null//人脸照片base64
)
