/*
 * Drives Bluetooth door unlocking through DoorBleClient and, after a successful open, reports the
 * pass to the server. unlockDoor initializes the shared client when needed, then passes a callback
 * that onUnlockResult handles. On success it shows a toast, uploads a pass record derived from the
 * connected device's name, and stores the device address in preferences under bleMacAddress. On
 * failure it only shows a retry toast. The upload maps the device name to a device code, fills a
 * Pass with the current time and the saved user's person code, and posts it as JSON, logging the
 * outcome.
 */
package com.dalvoza.ruihome.utils.ble;

import android.app.Activity;
import android.text.TextUtils;

import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;
import com.dalvoza.ble.DoorBleClient;
import com.dalvoza.ruihome.bean.Pass;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.PreferenceUtil;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BleUnlockHelper {

    /**
     * The current time in UTC, matching the literal 'Z' suffix.
     */
    private static String formatIsoTime() {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // across threads. Output has second precision and no fraction; for example, a time of
        // 14:05:09 yields a string ending in T14:05:09Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static void initBle(Activity activity) {
        DoorBleClient.getInstance().init(activity, null);
    }

    /**
     * 执行蓝牙开门
     */
    public static void unlockDoor(Activity activity, String macAddress,
            String serverCode, String buildingCode, String deviceCode) {
        // Initializing here on demand lets unlockDoor work even when initBle was never called.
        if (!DoorBleClient.getInstance().isInitialized()) {
            DoorBleClient.getInstance().init(activity, null);
        }
        // The outcome arrives asynchronously through the lambda, which forwards the activity so
        // the handler can reach preferences.
        DoorBleClient.getInstance().openDoor(
                macAddress,
                serverCode,
                "",
                buildingCode,
                deviceCode,
                "",
                "",
                (success, message) -> onUnlockResult(activity, success, message)
        );
    }

    private static void onUnlockResult(Activity activity, boolean success, String message) {
        if (success) {
            EasyToast.Companion.getDEFAULT().show("开锁成功");
            // The device name and address are read from the shared client after the open, not
            // passed in through the callback.
            uploadPass(DoorBleClient.getInstance().getDeviceName());
            String macAddress = DoorBleClient.getInstance().getDeviceAddress();
            PreferenceUtil.getInstance(activity).put("bleMacAddress", macAddress);
        } else {
            EasyToast.Companion.getDEFAULT().show("蓝牙开锁失败，请靠近设备重试");
        }
    }

    private static void uploadPass(String deviceName) {
        // 从蓝牙设备名推导设备编码
        if (TextUtils.isEmpty(deviceName)) {
            EasyLog.Companion.getDEFAULT().e("accessPass deviceName is empty");
            return;
        }
        String openSn;
        // Examples: "XM-123" becomes "V123", "JS-RX01" becomes "RX01", and "RX01" is kept as is.
        // Any other prefix gives null, and nothing is uploaded.
        if (deviceName.startsWith("XM-")) {
            openSn = deviceName.replaceFirst("XM-", "V");
        } else if (deviceName.startsWith("JS-RX")) {
            openSn = deviceName.replaceFirst("JS-", "");
        } else if (deviceName.startsWith("RX")) {
            openSn = deviceName;
        } else {
            openSn = null;
        }
        if (openSn != null) {
            Pass pass = new Pass();
            pass.setDeviceCode(openSn);
            pass.setPassType(40);
            pass.setUserCode(EasySharedPreferences.Companion.load(UserInfo.class).getPersonCode() + "");
            pass.setPassTime(formatIsoTime());
            ViseHttp.RETROFIT().create(ApiService.class)
                    .accessPass(RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(pass)))
                    .compose(ApiTransformer.norTransformer())
                    .subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<String>>() {
                        @Override
                        public void onFail(int code, String msg) {
                            EasyLog.Companion.getDEFAULT().e("accessPass code " + code + " message: " + msg);
                        }

                        @Override
                        public void onSuccess(ResultBaseBean<String> resultBaseBean) {
                            // The result counts as a success if the code is "0" or the message
                            // equals 成功. Either way the outcome is only logged, with no retry and
                            // no notice to the user.
                            if(resultBaseBean!= null && (resultBaseBean.getCode().equals("0")||(!TextUtils.isEmpty(resultBaseBean.getMsg()) && resultBaseBean.getMsg().equals("成功")))){
                                EasyLog.Companion.getDEFAULT().d("accessPass 成功");
                            }else{
                                EasyLog.Companion.getDEFAULT().e("accessPass 失败");
                            }
                        }
                    }));
        }
    }
}
