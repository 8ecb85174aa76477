/*
 * Wraps a nullable list of Device records in a PreferenceSupport subclass renamed "deviceslist".
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport
import java.util.ArrayList

@PreferenceRename("deviceslist")
data class DeviceList(var deviceList: ArrayList<Device>? = null) : PreferenceSupport() {
}
