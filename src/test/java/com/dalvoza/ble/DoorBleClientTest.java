/*
 * Robolectric tests of DoorBleClient and BleTaskHelper against FakeDoorStation, which stands in
 * for a door station on the shadowed Bluetooth stack. Each callback appends "ok msg" to results,
 * and each test compares that list. open() grants permissions, makes a client and asks it to open
 * the door with fixed values. The client answers on its own time, so the tests poll with real
 * sleeps while idling the main looper. Timeouts are reached by moving the looper's clock forward
 * with idleFor.
 */
package com.dalvoza.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorBleClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void initNeedsPermissionsThenIsReady() {
        DoorBleClient client = new DoorBleClient();
        client.init(app, (ok, msg) -> results.add(ok + " " + msg));
        assertFalse(client.isInitialized());
        FakeDoorStation.grantPermissions(app);
        client.init(app, (ok, msg) -> results.add(ok + " " + msg));
        assertTrue(client.isInitialized());
        // The first init, made before the permissions are granted, reports failure and leaves the
        // client uninitialized. The second init succeeds, so the callback has run once for each
        // init.
        assertEquals(Arrays.asList("false 蓝牙开启失败，蓝牙权限和定位权限未打开，请检查一下", "true 初始化成功"), results);
    }

    @Test
    public void openDoorWritesThePacketAndReadsTheAnswer() throws Exception {
        FakeDoorStation door = new FakeDoorStation("AA:BB:CC:DD:EE:01", "JS-0001");
        open();
        byte[] packet = null;
        // Waits up to 200 × 50 ms = 10 s for an 18-byte write: 4 header bytes and then 14 payload
        // bytes.
        for (int i = 0; i < 200 && (packet == null || packet.length != 18); i++) {
            Thread.sleep(50);
            packet = door.written();
        }
        assertEquals(0x80, packet[0] & 0xFF);
        assertEquals(1, packet[2]);
        assertEquals(14, packet[3]);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 14; i++) {
            // Payload byte i holds its character plus i plus packet[1], so, for example, 'k' at i
            // = 0 is stored as 'k' + packet[1]. The decoded text puts "r" before "d", the reverse
            // of the order in which open() passes them.
            text.append((char) ((packet[4 + i] & 0xFF) - i - packet[1]));
        }
        assertEquals("key,7,t,pw,r,d", text.toString());

        // This is the station's notification on FFE8, which the client reads as a successful
        // opening.
        door.answer(new byte[]{0x56, 0x42, 0x44, 0x43, 0, 1, 0});
        awaitResult();
        assertEquals(Arrays.asList("true 开门成功"), results);
    }

    @Test
    public void aDoorThatNeverAnswersFailsAtTheTimeout() throws Exception {
        FakeDoorStation door = new FakeDoorStation("AA:BB:CC:DD:EE:02", "JS-0002");
        open();
        // Waits until the client has connected and written something.
        for (int i = 0; i < 200 && door.written() == null; i++) Thread.sleep(50);
        Thread.sleep(500); // the write is taken, no reply comes
        // Five seconds of looper time pass with no answer, and the client reports failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("false 开门失败"), results);
    }

    @Test
    public void aRefusedWriteFailsAtOnce() throws Exception {
        FakeDoorStation door = new FakeDoorStation("AA:BB:CC:DD:EE:03", "JS-0003");
        // This must be set before open(), because the station's connection interceptor reads
        // writeResult when the client connects.
        door.writeResult = BluetoothGatt.GATT_FAILURE;
        open();
        awaitResult(); // the clock stays before the write timeout
        assertEquals(Arrays.asList("false 开门失败"), results);
    }

    @Test
    public void taskHelperPostsAgainAfterReleaseAndInit() {
        BleTaskHelper helper = new BleTaskHelper();
        helper.init(app);
        helper.postTask(() -> results.add("first"), 1000L);
        // release drops the task posted before it, so only the task posted after the new init runs
        // within the second of looper time.
        helper.release();
        helper.init(app);
        helper.postTask(() -> results.add("second"), 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("second"), results);
    }

    private void awaitResult() throws InterruptedException {
        // Runs posted main-looper work between 50 ms sleeps, up to 100 times (5 s of wall time),
        // and stops at the first result. idle() does not move the looper's clock.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open() {
        FakeDoorStation.grantPermissions(app);
        DoorBleClient client = new DoorBleClient();
        // A null callback: this client's init result goes nowhere, so results holds only the
        // openDoor result.
        client.init(app, null);
        client.openDoor("key", "7", "t", "pw", "d", "r", "", (ok, msg) -> results.add(ok + " " + msg));
    }
}
