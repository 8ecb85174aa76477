package com.dalvoza.ruihome.bean

/**
 * 验证码Id
 */
data class ImageId(
    var imageId: String = ""
);
