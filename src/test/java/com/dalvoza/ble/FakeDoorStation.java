package com.dalvoza.ble;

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

import java.util.concurrent.atomic.AtomicReference;

/** A door station near by, on Robolectric's Bluetooth shadows: advertises FFE0, takes writes on FFE7, answers on FFE8. */
public final class FakeDoorStation {
    /**
     * Set when the client connects; null before.
     */
    public final AtomicReference<BluetoothGatt> gatt = new AtomicReference<>();
    /** What the station's writes return (0 takes them; any other status refuses them). */
    public volatile int writeResult;
    /**
     * The notify characteristic, kept so answer can send on it.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.notifyCharUuid,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    /** The Bluetooth and location permissions the client checks, and location switched on. */
    public static void grantPermissions(Application app) {
        // Both the older and the Android 12 Bluetooth permissions, so the client's checks pass on
        // any SDK level.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The client also checks that location is on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public FakeDoorStation(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(BleUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The descriptor lets the client switch on notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.descriptorUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.writeCharUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Runs when the client connects: services, notification, write result, then the connection
        // report.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            // writeResult is read here, so later changes don't reach this connection.
            shadowOf(g).setWriteCharacteristicResult(writeResult);
            shadowOf(g).notifyConnection(device.getAddress());
            // Stored after the connection report, so written() may be null for a moment.
            gatt.set(g);
        });
        // advertises service FFE0
        byte[] advert = {2, 1, 6, 3, 3, (byte) 0xE0, (byte) 0xFF};
        // RSSI -60; the scanner finds this device in a scan.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, 0));
    }

    /** The last bytes the client wrote, or null before it connected. */
    public byte[] written() {
        // Only the latest write; earlier ones are lost.
        return gatt.get() == null ? null : shadowOf(gatt.get()).getLatestWrittenBytes();
    }

    /** Sends a notification on FFE8 once the client is connected. */
    public void answer(byte[] value) {
        notify.setValue(value);
        // Calls the client's callback directly on the caller's thread; before connection nothing
        // is sent.
        if (gatt.get() != null) shadowOf(gatt.get()).getGattCallback().onCharacteristicChanged(gatt.get(), notify);
    }
}
