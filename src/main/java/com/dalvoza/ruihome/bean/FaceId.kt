package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Because faceId has a default, Kotlin also generates a no-argument constructor.
 */
@h(a = "FaceId")
data class FaceId (var faceId : String = "") : i()
