package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

/**
 * 验证码类
 */
@PreferenceRename("imageData")
data class ImageCode(
    var imageData: String = ""
) : PreferenceSupport()
