/*
 * Holds one device's data: identity, Bluetooth key and MAC, network address and login, door and
 * location codes, all nullable with defaults so it can be built without arguments.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename

/**
 * Names and location codes default to empty strings, canOpen and canBluetooth to 0, and the rest
 * to null.
 */
@PreferenceRename("device")
data class Device(
        var deviceCode: String? = null,
        var deviceName: String? = "",
        var deviceType: String? = null,
        var deviceModel: String? = null,
        var deviceStatus: Int? = null,
        var bluetoothKey: String? = null,
        var bluetoothMac: String? = null,
        var enclosureId: Int? = null,
        var deviceIp: String? = null,
        var devicePort: String? = null,
        var deviceUserName: String? = null,
        var devicePassword: String? = null,
        var doorId: String? = null,
        var doorName: String? = "",
        var canOpen: Int? = 0,
        var canBluetooth: Int? = 0,
        var projectCode: String? = "",
        var buildingCode: String? = "",
        var roomCode: String? = "",
        var isOnline: String? = ""
) {
}
