package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * 验证码类
 */
@h(a = "imageData")
data class ImageCode(
    var imageData: String = ""
) : i()
