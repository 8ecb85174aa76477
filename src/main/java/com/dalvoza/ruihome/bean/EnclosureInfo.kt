package com.dalvoza.ruihome.bean

/*
* 围界
* */
data class EnclosureInfo (
    var enclosure: EnclosureHouseInfo?
)
