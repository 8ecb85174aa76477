package com.dalvoza.ruihome.bean

import com.dalvoza.ruihome.R

/**
 * 主页入口类
 */
data class HomeEntry(
    var icon: Int = R.mipmap.ic_launcher,
    var title: String = "开门",
    var subTitle: String = "真的要开门"
)
