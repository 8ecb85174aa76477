/*
 * Holds the UUIDs used by DoorBleClient: the service that filters scans, and the notify and write
 * characteristics used after connecting.
 */
package com.dalvoza.ble;

import java.util.UUID;

class BleUuids {
    final static UUID serviceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    final static UUID notifyCharUuid = UUID.fromString("0000FFE8-0000-1000-8000-00805F9B34FB");
    final static UUID writeCharUuid = UUID.fromString("0000FFE7-0000-1000-8000-00805F9B34FB");
    final static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
