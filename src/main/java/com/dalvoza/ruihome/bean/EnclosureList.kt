package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i

/**
 * Because the only parameter has a default, Kotlin also generates a no-argument constructor.
 */
@h(a = "enclosureList")
data class EnclosureList (var enclosureListString: String? = null) : i()
