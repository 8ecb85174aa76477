package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.h
import com.haoge.easyandroid.easy.i
import java.util.ArrayList

/**
 * Wraps the device list under the "deviceslist" tag; the list itself defaults to null, not empty.
 */
@h(a = "deviceslist")
data class DeviceList(var deviceList: ArrayList<Device>? = null) : i() {
}
