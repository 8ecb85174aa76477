package com.dalvoza.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DoorBleClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void initNeedsPermissionsThenIsReady() {
        DoorBleClient client = new DoorBleClient();
        client.init(app, (ok, msg) -> results.add(ok + " " + msg));
        assertFalse(client.isInitialized());
        grantAll();
        client.init(app, (ok, msg) -> results.add(ok + " " + msg));
        assertTrue(client.isInitialized());
        assertEquals(Arrays.asList("false 蓝牙开启失败，蓝牙权限和定位权限未打开，请检查一下", "true 初始化成功"), results);
    }

    @Test
    public void openDoorWritesThePacketAndReadsTheAnswer() throws Exception {
        grantAll();
        DoorBleClient client = new DoorBleClient();
        client.init(app, null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName("JS-0001");
        BluetoothGattService service = new BluetoothGattService(BleUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.notifyCharUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.descriptorUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.writeCharUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        AtomicReference<BluetoothGatt> gattRef = new AtomicReference<>();
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            shadowOf(gatt).notifyConnection(device.getAddress());
            gattRef.set(gatt);
        });
        // advertises service FFE0
        byte[] advert = {2, 1, 6, 3, 3, (byte) 0xE0, (byte) 0xFF};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, 0));

        client.openDoor("key", "7", "t", "pw", "d", "r", "", (ok, msg) -> results.add(ok + " " + msg));
        byte[] packet = null;
        for (int i = 0; i < 200 && (packet == null || packet.length != 18); i++) {
            Thread.sleep(50);
            packet = gattRef.get() == null ? null : shadowOf(gattRef.get()).getLatestWrittenBytes();
        }
        assertEquals(0x80, packet[0] & 0xFF);
        assertEquals(1, packet[2]);
        assertEquals(14, packet[3]);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 14; i++) {
            text.append((char) ((packet[4 + i] & 0xFF) - i - packet[1]));
        }
        assertEquals("key,7,t,pw,r,d", text.toString());

        ShadowBluetoothGatt gatt = shadowOf(gattRef.get());
        notify.setValue(new byte[]{0x56, 0x42, 0x44, 0x43, 0, 1, 0});
        gatt.getGattCallback().onCharacteristicChanged(gattRef.get(), notify);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("true 开门成功"), results);
    }
}
