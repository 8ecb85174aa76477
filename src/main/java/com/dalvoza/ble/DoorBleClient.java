/*
 * Opens a door through Bluetooth LE as a process-wide singleton. init checks permissions and
 * location, then switches the adapter on. openDoor stores the request fields and scans for
 * advertisers of the door service. The scan ends at 1800 ms, or at 600 ms if a device is already
 * found. The strongest match is connected and its services discovered within 5 s. An encrypted
 * packet is then written while notifications are watched, and the first notification decides
 * success, all within 4 s. The connection, write, notify and timeout state lives in fields shared
 * by these callbacks, which run on computation threads and the main looper.
 */
package com.dalvoza.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import androidx.core.app.ActivityCompat;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.polidea.rxandroidble2.utils.ConnectionSharingAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 主要就是扫瞄蓝牙，连接蓝牙,发送数据，收取数据
 */
public class DoorBleClient {
    private static final String TAG = "DoorBleClient";

    /**
     * Scan callbacks add to this list on the computation scheduler, while the 600 ms timeout task
     * reads its size on the main looper. A copy-on-write list lets both use it without locking.
     */
    private List<ScanResult> scanResults = new CopyOnWriteArrayList<>();


    /**
     * Becomes true only when init's Bluetooth check passes. release resets it, so openDoor refuses
     * to run until init is called again.
     */
    private boolean initialized;
    private RxBleClient rxBleClient;
    private Disposable scanSubscription;
    private OpenListener listener;
    private RxBleDevice connectedDevice;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private Disposable connectSubscription;
    private Disposable notifySubscription;
    private Disposable writeSubscription;
    private String sessionKey;
    private String userId;
    private String timestamp;
    private String password;
    private String deviceType;
    private String remark;
    /**
     * An emission on this subject ends every connection built by prepareConnection, through
     * takeUntil.
     */
    private PublishSubject<Boolean> stopSignal = PublishSubject.create();

    /**
     * Collects the connect, notify and write disposables as each one is created.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Handler handler;
    private String namePrefix;
    private BleTaskHelper bleHelper;
    private Disposable setupSubscription;

    public DoorBleClient() {
    }

    /**
     * The holder class is loaded on the first getInstance call, and class loading makes that
     * creation happen once without explicit locking.
     */
    private static class InstanceHolder {
        private final static DoorBleClient INSTANCE = new DoorBleClient();
    }
    public static  DoorBleClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Orders results by descending RSSI. For p1 = -60 and p2 = -80 this returns -80 - (-60) = -20,
     * so p1, the stronger one, sorts first.
     */
    private static int compareRssi(ScanResult p1, ScanResult p2) {
        return p2.getRssi() - p1.getRssi();
    }

    /**
     * establishConnection(false) connects directly instead of waiting for the device to reappear.
     * ConnectionSharingAdapter lets the service discovery, the notification and the write all use
     * one connection instead of each opening its own.
     */
    private Observable<RxBleConnection> prepareConnection(RxBleDevice device) {
        return device.establishConnection(false)
                .takeUntil(stopSignal)
                .compose(new ConnectionSharingAdapter());
    }

    /**
     * Only widens the type so that flatMap accepts the notification observable.
     */
    private static ObservableSource<byte[]> asSource(Observable<byte[]> observable) {
        return observable;
    }

    private static ObservableSource<Observable<byte[]>> setupNotification(UUID notifyUuid, RxBleConnection conn) {
        return conn.setupNotification(notifyUuid);
    }


    /**
     * The long-write builder splits the packet into chunks of at most 20 bytes, so a 45-byte
     * packet goes out as 20, 20 and 5. firstOrError turns the result into a Single.
     */
    private static SingleSource<byte[]> writeCharacteristic(UUID writeUuid, byte[] data, RxBleConnection conn) {
        return conn.createNewLongWriteBuilder().setCharacteristicUuid(writeUuid).setMaxBatchSize(20).setBytes(data).build().firstOrError();
    }

    /**
     * The Disposable parameter only matches the Consumer signature that doOnSubscribe expects. The
     * 600 ms task decides whether scanning can stop early.
     */
    private void startScanTimer(Disposable ignored) {
        bleHelper.postTask(scanTimeoutTask, 600L);
    }

    private void onServiceFound(Observable<RxBleConnection> observable, RxBleDeviceServices service) {
        Logger.error(TAG, "service found ");
        // Service discovery ended the connect phase, so the 5 s connect timeout is cancelled. The
        // packet is built here so that its seconds byte reflects the time of sending.
        bleHelper.cancelTask(connectTimeoutTask);
        byte[] data = buildPacket(sessionKey, userId, timestamp, password, remark, deviceType);
        startCommunication(observable, BleUuids.notifyCharUuid, BleUuids.writeCharUuid, data);
    }

    private void startCommunication(final Observable<RxBleConnection> observable, final UUID notifyChar,
                                    final UUID writeChar, final byte[] data) {
        Logger.error(TAG, "onFoundService, packet length=" + data.length);
        // The notification is subscribed before the write is issued, so a reply that comes right
        // after the write already has a receiver.
        notifySubscription = observable
                .flatMap(conn -> setupNotification(notifyChar, conn))
                .flatMap(observableInner -> asSource(observableInner))
                .subscribe(this::onNotificationReceived, this::onNotificationFailure);
        subscriptions.add(notifySubscription);

        // firstOrError takes the shared connection once. Subscribing starts the 4 s write timer,
        // which covers both the write and the wait for the reply.
        writeSubscription = observable.firstOrError()
                .flatMap(connection -> writeCharacteristic(writeChar, data, connection))
                .doOnSubscribe(sub -> startWriteTimer(sub))
                .observeOn(Schedulers.computation())

                .subscribe(this::onWriteAck, this::onWriteFailure);
        subscriptions.add(writeSubscription);
    }

    private void onScanResult(ScanResult rxBleScanResult) {
        if (rxBleScanResult == null) {
            Logger.error(TAG, "rxBleScanResult: null");
            return;
        }
        // With CALLBACK_TYPE_ALL_MATCHES the same device is reported many times. The contains
        // check skips only entries equal to one already stored.
        Logger.error(TAG, "onScanTargetDevice:     " + rxBleScanResult.getBleDevice() + rxBleScanResult.getRssi() + rxBleScanResult.getBleDevice().getName() + " " + rxBleScanResult.getRssi());
        if (isTargetDevice(rxBleScanResult) && !scanResults.contains(rxBleScanResult)) {
            Logger.error(TAG, "onScanDevice: add one");
            scanResults.add(rxBleScanResult);
        }
    }

    private void onScanFailure(Throwable throwable) {
        Logger.error(TAG, "扫描不到设备 " + throwable.getMessage());
    }

    private void notifyOpenResult(boolean result) {
        Logger.info(TAG, " openDoorResult:" + result);
        // 告知外层开门结果
        if (listener != null) {
            final String message = result ? "开门成功" : "开门失败";
            // The listener is called through the main-looper handler, so it always runs on the
            // main thread, even when the result comes from a computation thread.
            handler.post(() -> dispatchOpenResult(result, message));
        }
    }

    private void dispatchOpenResult(boolean result, String message) {
        listener.onOpen(result, message);
    }

    private void onNotificationReceived(byte[] bytes) {
        // The first notification ends the exchange: the write timeout is cancelled and every
        // subscription is disposed.
        bleHelper.cancelTask(writeTimeoutTask);
        Logger.error(TAG, "onNotificationReceived: " + Arrays.toString(bytes));
        String content = bleHelper.toHex(bytes);
        Logger.error(TAG, "onNotificationReceived: " + content);
        cancelAllSubscriptions();
        // 检测设备回传的数据是否正常, 然后分别处理
        notifyOpenResult("56424443000100".equals(content));
    }

    private boolean hasPermissions(Context context) {
        final String[] permissions = new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // A single missing permission fails the check. If all four are granted, a location
        // provider must also be enabled.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isLocationEnabled(context);
    }

    private boolean checkBluetoothEnabled(final DoorCallback callback) {
        // The checks run in order: permissions, then adapter presence, then enabled state. Every
        // failure path calls release before reporting, so the client returns to its uninitialized
        // state.
        if (!hasPermissions(context)) {
            release();
            if (callback != null) {
                callback.onResult(false, "蓝牙开启失败，蓝牙权限和定位权限未打开，请检查一下");
            }
            return false;
        }
        // 蓝牙未被打开，请求打开蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // enable() returning true means the switch-on has begun, not that the adapter is
                // already on. That is still treated as success.
                if (bluetoothAdapter.enable()) {
                    return true;
                }
                release();
                if (callback != null) {
                    callback.onResult(false, "开启蓝牙失败");
                }
                return false;

            }
            return true;
        }
        release();
        if (callback != null) {
            callback.onResult(false, "获取蓝牙功能失败，检查设备是否支持蓝牙功能");
        }
        return false;
    }

    /*
     * 拼接待传入的数据
     * */
    private byte[] buildPacket(String sessionKey, String userId, String timestamp, String code, String remark, String deviceType) {

        // The six fields are joined with commas in a fixed order, for example "k,u,t,p,r,d". A
        // null field becomes the text "null" through string concatenation.
        StringBuffer outData = new StringBuffer();
        outData.append(sessionKey + ",");
        outData.append(userId + ",");
        outData.append(timestamp + ",");
        outData.append(code + ",");
        outData.append(remark + ",");
        outData.append(deviceType);
        Logger.debug(TAG, "outData length=" + outData.length());


        return encryptData(outData);

    }

    /**
     * 对pktData进行加密, reserver默认1
     * return byte[], 返回加密后的数据
     */
    private byte[] encryptData(StringBuffer pktData) {
        int i, seconds = 0;
        Date mydate = new Date();
        mydate.setTime(System.currentTimeMillis());
        // The seconds value is the current second within the minute, from 0 to 59, and becomes the
        // key for shifting every character.
        seconds = mydate.getSeconds() + 0;
        try {
            for (i = 0; i < pktData.length(); i++) {
                // Each character is shifted up by its index plus the seconds value. With seconds =
                // 10, an 'A' (65) at index 2 becomes 77.
                pktData.setCharAt(i, (char) (pktData.charAt(i) + i + seconds));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Four header bytes come first: 0x80, the seconds value, 0x01, and the body length cast to
        // a byte. A 3-character body gives a 7-byte packet.
        byte[] pktDatas = new byte[pktData.length() + 4];
        pktDatas[0] = (byte) (0x80 + 0);
        pktDatas[1] = (byte) seconds;
        pktDatas[2] = 0x01;
        pktDatas[3] = (byte) pktData.length();
        for (i = 0; i < pktData.length(); i++) {
            try {
                // The cast keeps only the low 8 bits of each shifted character.
                pktDatas[i + 4] = (byte) pktData.charAt(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return pktDatas;
    }

    private void startWriteTimer(Disposable ignored) {
        // This timeout stays pending after a successful write and is cancelled only by a
        // notification or a write failure.
        bleHelper.postTask(writeTimeoutTask, 4000L);
    }

    private void onWriteFailure(Throwable throwable) {

        Logger.error(TAG, "onWriteFailure:     write fail" + throwable);
        // The failure is reported only while the write subscription is still held, which is no
        // longer the case once unsubscribeWrite has run after a successful write.
        if (writeSubscription != null) {
            writeSubscription.dispose();
            bleHelper.cancelTask(writeTimeoutTask);
            cancelAllSubscriptions();
            notifyOpenResult(false);
        }
    }

    private void onWriteAck(byte[] bytes) {
        onWriteSuccess();
    }

    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either the network or the GPS provider being enabled is enough.
        return network_enabled || gps_enabled;
    }

    /**
     * 过滤掉JS_RX开头或信号太弱的，仅支持JS开头的设备
     */
    private boolean isTargetDevice(ScanResult result) {
        RxBleDevice device = result.getBleDevice();
        // A device at -90 dBm is rejected. A device named "JS01" passes, while "JS_RX01" or a
        // device with no name is rejected.
        return result.getRssi() >= -85 && device.getName() != null && device.getName().startsWith("JS") && !device.getName().startsWith("JS_RX");
    }

    private void startConnectTimer(Disposable ignored) {
        // Gives connecting plus service discovery 5 s, starting when the connect subscription
        // begins.
        bleHelper.postTask(connectTimeoutTask, 5000L);
    }

    private void onNotificationFailure(Throwable throwable) {
        // A failed notification setup is only logged. The pending write timeout later reports the
        // failure.
        Logger.error(TAG, "onNotificationReceived: onNotificationSetupFailure----------" + throwable.getMessage());
    }

    /**
     * 连接失败
     */
    private void onConnectFailure(Throwable throwable) {
        Logger.error(TAG, "连接失败");
        onConnectFailed();
    }

    private void startScan() {
        // A new client is created on every scan, so each openDoor call uses a fresh instance.
        rxBleClient = RxBleClient.create(context.getApplicationContext());
        if (rxBleClient == null) {
            // 通知开门失败
            if (listener != null) {
                listener.onOpen(false, "RxBle 初始化失败");
            }
            return;
        }
        // 构造扫描配置
        final ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // 构造目标扫描ServiceUUID的扫描过滤器
        final ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(BleUuids.serviceUuid));

        // Without a prefix, only the service UUID filters the scan.
        if (!TextUtils.isEmpty(namePrefix)) {
            // 按设备名称添加过滤条件
            scanFilterBuilder.setDeviceName(!namePrefix.startsWith("JS-RX") ? "JS-RX" + namePrefix : namePrefix);
        }

        // The scan stops at the 1800 ms timer or when onScanTimeout disposes it at 600 ms.
        // doFinally runs after either of these and after an error, so onScanFinished always
        // follows a scan.
        scanSubscription = rxBleClient
                .scanBleDevices(scanSettings, scanFilterBuilder.build())
                .observeOn(Schedulers.computation())
                .doOnSubscribe(this::startScanTimer)
                .takeUntil(Observable.timer(1800L, TimeUnit.MILLISECONDS))
                .doFinally(this::onScanFinished)
                .subscribe(this::onScanResult, this::onScanFailure);
    }

    /**
     * 停止扫描后的处理逻辑
     */
    private void onScanFinished() {
        // The scan timer is cleared so that a 600 ms task still pending cannot act after the scan
        // has ended.
        unsubscribeScan();
        clearScanTimer();
        connectBestDevice();
    }

    /**
     * 得到信号最强的设备
     */
    private ScanResult pickBestDevice() {
        List<ScanResult> result = scanResults;
        final int size = result.size();
        if (size <= 0) {
            return null;
        }
        if (size == 1) {
            return result.get(0);
        }
        // Sorts the shared list in place with the strongest signal first. A single result skips
        // the sort.
        Collections.sort(result, (p1, p2) -> compareRssi(p1, p2));
        return result.get(0);
    }

    private void unsubscribeScan() {
        if (scanSubscription != null) {
            scanSubscription.dispose();
            scanSubscription = null;
        }
    }

    private void clearScanTimer() {
        Logger.error(TAG, "clearScanSubscription:     scan over");
        if (bleHelper == null) {
            return;
        }
        bleHelper.cancelTask(scanTimeoutTask);
    }

    private void connectBestDevice() {
        final ScanResult scanResult = pickBestDevice();
        // Clearing the list before connecting means the next openDoor call starts with no leftover
        // results.
        scanResults.clear();

        if (scanResult == null) {
            // 没有找到目标设备，返回给外部开门失败
            Logger.error(TAG, "clearScanSubscription:     scan nothing");
            if (listener != null) {
                listener.onOpen(false, "扫描不到设备");
            }
            return;
        }
        connectedDevice = scanResult.getBleDevice();
        if (connectedDevice == null) {
            Logger.error(TAG, "连接上设备了，但是设备返回信息为null");
            if (listener != null) {
                listener.onOpen(false, "连接上设备了，但是设备返回信息为null");
            }
            return;
        }
        Log.i(TAG, "连接设备:" + connectedDevice.getMacAddress());
        // 扫描结束，意味着连接一定时间内必须得到结果，所以连接
        connectDevice();
    }

    private void connectDevice() {
        final Observable<RxBleConnection> connection = prepareConnection(connectedDevice);
        // A device that is already connected is reported as a failure and is not reused. The
        // prepared connection is never subscribed in that case.
        if (isConnected()) {
            Logger.error(TAG, "connectDeviceAndDiscoverServices:      is already iconnected !");
            if (listener != null) {
                listener.onOpen(false, connectedDevice.getMacAddress() + " 已经是连接状态了");
            }
            return;
        }
        // Subscribing opens the connection. discoverServices runs for each connection emitted, and
        // the first service result starts the data exchange.
        connectSubscription = connection
                .flatMapSingle(RxBleConnection::discoverServices)
                .observeOn(Schedulers.computation())
                .doOnSubscribe(this::startConnectTimer)
                .subscribe(rxBleDeviceServices -> {
                    onServiceFound(connection, rxBleDeviceServices);
                }, error -> onConnectFailure(error));

        subscriptions.add(connectSubscription);
    }

    private void onConnectFailed() {
        //Once failed, cancel all subscriptions.
        bleHelper.cancelTask(connectTimeoutTask);
        notifyOpenResult(false);
        cancelAllSubscriptions();
    }

    private void onWriteSuccess() {
        //After writing success, unsubscribe the write; the write timeout keeps running until the reply comes.
        Logger.info(TAG, "write success 等服务端通知是否接收完成");
        unsubscribeWrite();
    }

    private void unsubscribeWrite() {
        if (writeSubscription != null) {
            Logger.info(TAG, "unsubWrite");
            if (!writeSubscription.isDisposed()) {
                writeSubscription.dispose();
            }
            writeSubscription = null;
        }
    }

    private void cancelAllSubscriptions() {
        // Each unsubscribe helper disposes its subscription only if needed and then nulls the
        // field, so this can run again, for example from a timeout after a failure, without
        // effect.
        unsubscribeWrite();
        unsubscribeNotify();
        unsubscribeSetup();
        unsubscribeConnect();
    }

    private void unsubscribeNotify() {
        if (notifySubscription != null) {
            if (!notifySubscription.isDisposed()) {
                notifySubscription.dispose();
            }
            notifySubscription = null;
        }
    }

    private void unsubscribeSetup() {
        if (setupSubscription != null) {
            if (!setupSubscription.isDisposed()) {
                setupSubscription.dispose();
            }
            setupSubscription = null;
        }
    }

    private void unsubscribeConnect() {
        if (connectSubscription != null) {
            if (connectSubscription != null && !connectSubscription.isDisposed()) {
                connectSubscription.dispose();
            }
            connectSubscription = null;
        }
    }

    // 连接超时
    private void onConnectTimeout() {
        Logger.error(TAG, "mConnectRunnable:  timeout");
        // The connect timeout reports failure and tears down every subscription, which also stops
        // any write or notification still pending.
        notifyOpenResult(false);
        cancelAllSubscriptions();
    }

    private void onWriteTimeout() {
        // Subscriptions are torn down before the result is reported, so no late notification can
        // add a second result.
        cancelAllSubscriptions();
        Logger.error(TAG, "mWriteRunnable:  timeout");
        notifyOpenResult(false);
    }

    private void onScanTimeout() {
        // This runs 600 ms after the scan starts. If a target was already found, disposing the
        // scan triggers doFinally and the connection starts at once; otherwise scanning continues
        // until 1800 ms.
        if (scanResults.size() > 0) {
            Logger.error(TAG, "600毫秒时扫到设备了，停止扫描并连接设备");
            unsubscribeScan();
        } else {
            Logger.error(TAG, "600毫秒已过，没扫描到设备，继续扫描");
        }
    }

    /**
     * These fields are fixed Runnable instances, so postTask and cancelTask refer to the same
     * object. A method reference written out at each call would create a new object that
     * removeCallbacks could not match.
     */
    private Runnable scanTimeoutTask = this::onScanTimeout;
    private Runnable writeTimeoutTask = this::onWriteTimeout;
    private Runnable connectTimeoutTask = this::onConnectTimeout;

    /**
     * 初始化方法，提前初始化蓝牙，同时开启蓝牙功能
     *
     * @param context ctx
     * @param callback 结果回调
     */
    public void init(Context context, DoorCallback callback) {
        // A second init call is refused with a message, and nothing is re-created.
        if (initialized) {
            if (callback != null) {
                callback.onResult(false,"已经初始化过了");
            }
            return;
        }
        this.context = context.getApplicationContext();
        // The handler and helper are created before the Bluetooth check, because that check's
        // failure paths call release, which uses them.
        handler = new Handler(Looper.getMainLooper());
        bleHelper = new BleTaskHelper();
        bleHelper.init(context.getApplicationContext());
        if (checkBluetoothEnabled(callback)) {
            if (callback != null) {
                callback.onResult(true,"初始化成功");
            }
            initialized = true;
        }
    }

    /**
     * 开门方法
     * @param sessionKey   参数
     * @param userId       参数
     * @param timestamp    参数
     * @param password     参数
     * @param deviceType   参数
     * @param remark       参数
     * @param namePrefix   参数
     * @param listener     结果监听
     */
    public void openDoor(String sessionKey,
                         String userId,
                         String timestamp,
                         String password,
                         String deviceType,
                         String remark,
                         String namePrefix,
                         final OpenListener listener) {
        // openDoor refuses to run until init has succeeded.
        if (!initialized) {
            if (listener != null) {
                listener.onOpen(false, "请先调用init方法初始化");
            }
            return;
        }
        // The request fields stay in these fields until service discovery builds the packet. A
        // second call made while one is in progress overwrites them and replaces the listener.
        this.sessionKey = sessionKey;
        this.userId = userId;
        this.timestamp = timestamp;
        this.password = password;
        this.deviceType = deviceType;
        this.remark = remark;
        this.namePrefix = namePrefix;
        this.listener = listener;
        startScan();
    }


    /**
     * 是否已经初始化过了
     * @return ture or false
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 释放相关资源，
     */
    public void release() {
        // Scanning, timers and subscriptions are stopped before the helper and handler are
        // dropped, so no task or callback can fire on a released client.
        unsubscribeScan();
        clearScanTimer();
        cancelAllSubscriptions();
        if (bleHelper != null) {
            bleHelper.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scanResults.clear();
        // After release, init must be called again before openDoor.
        initialized = false;
        listener = null;
        handler = null;
        bluetoothAdapter = null;
        rxBleClient = null;
        bleHelper = null;
    }

    /**
     * 查询获取当前连接的设备名称
     * @return name
     */
    public String getDeviceName() {
        // Returns an empty string when no device has been chosen yet.
        return connectedDevice != null ? connectedDevice.getName() : "";
    }

    /**
     * 查询获取设备地址
     * @return address
     */
    public String getDeviceAddress() {
        return connectedDevice != null ? connectedDevice.getMacAddress() : "";
    }

    /**
     * 是否连接设备
     * @return ture or false
     */
    public boolean isConnected() {
        // True only when a device has been picked and its state is CONNECTED.
        return connectedDevice != null && connectedDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }
}
