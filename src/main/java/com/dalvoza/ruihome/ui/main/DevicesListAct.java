/*
 * Lists the saved door devices that may be opened, shows a personal QR code in the list header and
 * opens doors or starts calls to a device. initData builds the adapter, then fills it from stored
 * JSON on an IO thread, adds the header and footer, wires the item actions and requests the first
 * QR code. After each QR code arrives, a main-thread Handler schedules the next request, and
 * onDestroy cancels it. A door with a code starting with "RX" in any case is opened two ways at
 * once: an HTTP command, and a SIP pass message sent to the device's SIP number. The two flags,
 * reset before each such open, let only one success toast and only the second failure toast
 * through.
 */
package com.dalvoza.ruihome.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.eightbitlab.rxbus.Bus;
import com.google.gson.reflect.TypeToken;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.listener.SendMsgStatusListener;
import com.valletra.sdk.pjsua2.Message;
import com.dalvoza.ruihome.App;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseDialogFragment;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils;
import com.dalvoza.ruihome.bean.Bles;
import com.dalvoza.ruihome.bean.Device;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.InitSipEvent;
import com.dalvoza.ruihome.bean.OpenDoor;
import com.dalvoza.ruihome.bean.QRCode;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.ui.adapter.DevicesListAdapter;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;
import com.dalvoza.ruihome.utils.permission.ConfirmDialog;
import com.dalvoza.ruihome.utils.QrCodeUtils;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.dalvoza.ruihome.views.CallOptionDialog;
import com.dalvoza.ruihome.views.TitleLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The base activity inflates getLayoutId and calls initData; views are found through
 * getCachedView.
 */
public final class DevicesListAct extends BaseMvpActivity {

/**
 * Comes from the inflated header, so it stays null until addHeaderView runs.
 */
private ImageView qrCodeView;
private String personCodeText;
private Long projectId;
/**
 * Memo for getCachedView, keyed by view id; it holds only views that were found.
 */
public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Replaced by the parsed stored list each time loadDevices runs on the IO thread.
     */
    private ArrayList<Device> allDevices = new ArrayList<Device>();
    /**
     * Only devices whose canOpen equals AppConfig's select limit; this list is handed to the
     * adapter.
     */
    private ArrayList<Device> openableDevices = new ArrayList<Device>();
    private DevicesListAdapter devicesAdapter;
    /**
     * Created with the activity on the main thread, so posted QR refreshes run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by acquireCallLock; true means a failure has already been reported since the last
     * resetFlags.
     */
    private boolean sipCallPending;
    /**
     * Set by acquireOpenLock; true means a success toast has already been shown since the last
     * resetFlags.
     */
    private boolean openDoorPending;

    /**
     * Called only from the "RX" open path, right before the HTTP and SIP requests start, so each
     * open attempt starts with no outcome reported.
     */
    private final void resetFlags() {
        this.openDoorPending = false;
        this.sipCallPending = false;
    }

    // Decides whether a failure message may be shown.
    private final boolean acquireCallLock(boolean isOpenDoor) {
        // After resetFlags, the first failure reported with isOpenDoor sets the flag and stays
        // silent, since the other way may still open the door; the next one is shown. Without
        // isOpenDoor it always returns true.
        if (isOpenDoor && !this.sipCallPending) {
            this.sipCallPending = true;
            return false;
        }
        // Reached for any failure without isOpenDoor, and for the second failure of an open-door
        // pair. Example: the HTTP command fails first (silent, flag set), then the SIP pass fails,
        // and that second report is shown here.
        this.sipCallPending = true;
        return true;
    }

    // Decides whether a success message may be shown; with isOpenDoor only the first one is.
    private final boolean acquireOpenLock(boolean isOpenDoor) {
        // Example for an "RX" door: the HTTP command succeeds, so the flag is set and the toast
        // shows; the SIP pass then succeeds and gets false, so there is no second toast. Had the
        // SIP pass failed instead, it would be the first failure and stay silent.
        if (isOpenDoor && this.openDoorPending) {
            return false;
        }
        this.openDoorPending = true;
        return true;
    }

    private final void loadQrCode() {
        // String concatenation turns the stored numeric person code into the text sent in QR
        // requests.
        this.personCodeText = "" + EasySharedPreferences.Companion.load(UserInfo.class).getPersonCode();
        this.projectId = EasySharedPreferences.Companion.load(House.class).getProjectId();
        if (this.qrCodeView != null) {
            // A tap asks again without the loading dialog, which also restarts the refresh chain
            // if an earlier request failed.
            this.qrCodeView.setOnClickListener(view ->
                    requestQrCode(new QRCode(null, projectId, personCodeText), false));
        }

        // The first request shows the loading dialog; the header, and so qrCodeView, must already
        // exist.
        this.requestQrCode(new QRCode(null, this.projectId, this.personCodeText), true);
    }

    private final void requestQrCode(QRCode qrCode, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }

        ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
        // The QRCode bean is serialised with Gson and sent as the request body.
        RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(qrCode));
        apiService.getQrCode(body).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<QRCode>>() {
            @Override
            public void onSuccess(ResultBaseBean<QRCode> t) {
                if (showLoading) {
                    hideLoadingDialog();
                }

                // Success is judged by comparing the message with the localised app_succeed
                // string, not by a status code. Any other message is only logged.
                if (Objects.equals(t.getMsg(), getString(R.string.app_succeed))) {
                    QRCode data = t.getData();
                    String text = data != null ? data.getQrCode() : null;
                    if (text != null && text.length() > 0) {
                        EasyLog.Companion.getDEFAULT().e("httpGetQrCode:" + data);
                        // The new code is stored in preferences as well as drawn. A missing or
                        // empty code leaves both the stored value and the current image as they
                        // were.
                        QRCode savedQrCode = EasySharedPreferences.Companion.load(QRCode.class);
                        savedQrCode.setQrCode(data.getQrCode());
                        savedQrCode.apply();
                        showQrCode(data.getQrCode());
                    }
                } else {
                    EasyLog.Companion.getDEFAULT().e("httpGetQrCode:" + t.getMsg());
                }

            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Runs whether or not this request showed the dialog. No refresh is scheduled
                // after a failure, so automatic refresh stops until a tap asks again.
                hideLoadingDialog();
                EasyToast.Companion.getDEFAULT().show(msg);
            }
        }));
    }

    private final void showQrCode(String content) {
        // Encoded as a 400 by 400 bitmap.
        Bitmap qrBitmap = QrCodeUtils.createQrCode(content, 400, 400, null);
        if (this.qrCodeView != null) {
            this.qrCodeView.setImageBitmap(qrBitmap);
        }

        // Drops any pending refresh so only one is ever queued, even when a tap and the timer
        // overlap.
        this.handler.removeCallbacksAndMessages(null);
        // Requests a new QR code after 58 seconds.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                // Needs both values, which loadQrCode sets before the first request.
                if (personCodeText != null && projectId != null) {
                    QRCode qrCode = new QRCode(null, projectId, personCodeText);
                    requestQrCode(qrCode, false);
                }

            }
        }, 58000L);
    }

    private final void loadDevices() {
        // Reading preferences and parsing JSON run on the IO scheduler, and the result comes back
        // on the main thread.
        Observable.create((ObservableOnSubscribe<ArrayList<Device>>) emitter -> {
            String bleListStr = EasySharedPreferences.Companion.load(Bles.class).getBlelistString();
            EasyLog.Companion.getDEFAULT().e(bleListStr);
            // Gson returns null for a null string, which the check below handles.
            allDevices = GsonUtil.gson().fromJson(bleListStr, (new TypeToken<ArrayList<Device>>() {
            }).getType());
            if (allDevices != null) {
                for (Device device : allDevices) {
                    Integer canOpenMode = device.getCanOpen();
                    // Devices with no canOpen value, or a different one, are left out. The Integer
                    // is unboxed to compare with the select limit.
                    if (canOpenMode == null || canOpenMode != AppConfig.INSTANCE.getSelectLimit()) {
                        continue;
                    }

                    EasyLog.Companion.getDEFAULT().e(device);
                    if (openableDevices != null) {
                        openableDevices.add(device);
                    }
                }
            }

            if (openableDevices != null) {
                // Emits a single list and never completes.
                emitter.onNext(openableDevices);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<ArrayList<Device>>) list -> {
            if (list != null) {
                if (devicesAdapter != null) {
                    devicesAdapter.setData(list);
                }

                // The RecyclerView is set up with the adapter only once the filtered list has
                // arrived.
                RecyclerViewUtils.initVerticalListWithDecoration(this, (RecyclerView) getCachedView(R.id.recyclerView), devicesAdapter, null);
            }

        });
    }

    private final void addHeaderView() {
        // The header layout carries the QR image view, which is kept for loadQrCode and
        // showQrCode.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_open_door, null);
        View qrCodeImage = headerView.findViewById(R.id.ivQrCode);
        this.qrCodeView = (ImageView) qrCodeImage;
        // Skipped silently if the adapter has not been built yet, which is why initData creates it
        // first.
        if (this.devicesAdapter != null) {
            this.devicesAdapter.setHeaderView(headerView);
        }

    }

    private final void addFooterView() {
        View footView = LayoutInflater.from(this).inflate(R.layout.footer_open_door, null);
        if (this.devicesAdapter != null) {
            this.devicesAdapter.setFooterView(footView);
        }

    }

    private final void setAdapterListeners() {
        if (this.devicesAdapter != null) {
            this.devicesAdapter.listener = new DevicesListAdapter.DeviceActionListener() {
                @Override
                public void openDevice(Device item) {
                    String deviceCode = item.getDeviceCode();
                    // Case-insensitive prefix test. Only these doors also get the SIP pass, so
                    // only they use the shared flags (isOpenDoor true).
                    if (StringsKt.startsWith(deviceCode, "RX", true)) {
                        resetFlags();
                        String personCode = DevicesListAct.this.personCodeText;
                        sendOpenDoorRequest(new OpenDoor("doorOn", item.getDeviceCode(), item, personCode), true);
                        // Not a call, is an open-door attempt, no video. This fetches the device's
                        // SIP number and then sends the pass message.
                        connectDevice(item, false, true, false);
                    } else {
                        String personCode = DevicesListAct.this.personCodeText;
                        // Other doors use only the HTTP command, and with isOpenDoor false every
                        // outcome gets its toast.
                        sendOpenDoorRequest(new OpenDoor("doorOn", item.getDeviceCode(), item, personCode), false);
                    }

                }

                @Override
                public void viewDevice(Device item) {
                    // A call that is not an open-door attempt, so the user first picks video or
                    // audio.
                    showSipPermissionDialog(item, true, false);
                }
            };
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending QR refresh so it cannot fire after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String projectName = EasySharedPreferences.Companion.load(House.class).getProjectName();
        ((TitleLayout) this.getCachedView(R.id.titleLayout)).setTitle(this.getString(R.string.open_door));
        ((TitleLayout) this.getCachedView(R.id.titleLayout)).setLeftIconfinishActivity(this);
        this.devicesAdapter = new DevicesListAdapter(R.layout.item_devices_list, projectName);
        this.loadDevices();
        this.addHeaderView();
        this.addFooterView();
        this.setAdapterListeners();
        this.loadQrCode();
    }

    public final void showSipPermissionDialog(Device device, boolean isCall, boolean isOpenDoor) {
        // Video needs SIP, camera and microphone permissions; audio needs only SIP and microphone.
        CallOptionDialog callOptionDialog = new CallOptionDialog(this, R.style.transparentFrameWindowStyle, new CallOptionDialog.CallOptionListener() {
            @Override
            public void videoCall() {
                Context context = DevicesListAct.this;
                // With every permission already granted it connects at once, without posting the
                // SIP init event.
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, "android.permission.USE_SIP", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
                    connectDevice(device, isCall, isOpenDoor, true);
                } else {
                    new ConfirmDialog.Builder().setTitle("温馨提示").setCancelButton("取消", R.color.color_050505).setConfirmButton("下一步", R.color.color_0095FF).setMessage("APP需要访问您的摄像头、麦克风和SIP音视频服务，用于正常使用音视频通话服务。").setOnClickListener((BaseDialogFragment.DialogItemClickListener) (new BaseDialogFragment.DialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(String curTag, Intent data) {
                            // Only the confirm button starts the runtime permission request;
                            // cancelling does nothing.
                            if (Objects.equals(curTag, "dialogConfirm")) {
                                com.haoge.easyandroid.easy.EasyPermissions.Companion.create("android.permission.USE_SIP", "android.permission.CAMERA", "android.permission.RECORD_AUDIO").callback((Function1) (new Function1() {
                                    @Override
                                    public Object invoke(Object result) {
                                        this.onPermissionResult(((Boolean) result).booleanValue());
                                        return Unit.INSTANCE;
                                    }

                                    public final void onPermissionResult(boolean confirmState) {
                                        if (confirmState) {
                                            // After a fresh grant, the SIP stack is asked to
                                            // initialise over the event bus, unless the app is
                                            // already in a call.
                                            if (!App.Companion.isInCall()) {
                                                Bus.INSTANCE.send(new InitSipEvent());
                                            }

                                            connectDevice(device, isCall, isOpenDoor, true);
                                        }

                                    }
                                })).request((Activity) DevicesListAct.this);
                            }

                        }
                    })).build().show(getSupportFragmentManager(), "");
                }

            }

            @Override
            public void audioCall() {
                Context context = DevicesListAct.this;
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, "android.permission.USE_SIP", "android.permission.RECORD_AUDIO")) {
                    connectDevice(device, isCall, isOpenDoor, false);
                } else {
                    new ConfirmDialog.Builder().setTitle("温馨提示").setCancelButton("取消", R.color.color_050505).setConfirmButton("下一步", R.color.color_0095FF).setMessage("APP需要访问您的麦克风和SIP音视频服务，用于正常使用语音通话服务。").setOnClickListener((BaseDialogFragment.DialogItemClickListener) (new BaseDialogFragment.DialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(String curTag, Intent data) {
                            if (Objects.equals(curTag, "dialogConfirm")) {
                                com.haoge.easyandroid.easy.EasyPermissions.Companion.create("android.permission.USE_SIP", "android.permission.RECORD_AUDIO").callback((Function1) (new Function1() {
                                    @Override
                                    public Object invoke(Object result) {
                                        this.onPermissionResult(((Boolean) result).booleanValue());
                                        return Unit.INSTANCE;
                                    }

                                    public final void onPermissionResult(boolean confirmState) {
                                        if (confirmState) {
                                            if (!App.Companion.isInCall()) {
                                                Bus.INSTANCE.send(new InitSipEvent());
                                            }

                                            connectDevice(device, isCall, isOpenDoor, false);
                                        }

                                    }
                                })).request((Activity) DevicesListAct.this);
                            }

                        }
                    })).build().show(getSupportFragmentManager(), "");
                }

            }
        });
        callOptionDialog.show();
    }

    /**
     * Looks up the device's SIP number over HTTP. It then either calls that number or sends it a
     * pass message, depending on isCall. Each failure toast goes through acquireCallLock, so with
     * isOpenDoor it may stay silent.
     */
    public final void connectDevice(Device device, boolean isCall, final boolean isOpenDoor, final boolean withVideo) {
        EasyLog.Companion.getDEFAULT().d("getDeviceSip");
        // Without a device code no request is made, and the toast is shown whatever isOpenDoor is.
        if (device.getDeviceCode() == null) {
            EasyToast.Companion.getDEFAULT().show(this.getString(R.string.get_device_info_failed));
        } else {
            showLoadingDialog();
            // This lookup uses a separate base URL from AppConfig instead of the client's default
            // one.
            ApiService apiService = ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class);
            String deviceCode = device.getDeviceCode();
            apiService.getSipNoByDevice(deviceCode).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<SipInfo>>() {
                @Override
                public void onSuccess(ResultBaseBean<SipInfo> t) {
                    if (t != null && t.isSuccess()) {
                        EasyLog.Companion.getDEFAULT().d("getDeviceSip onSuccess");
                        String sipNo = (t.getData()).getSipNo();
                        // An empty or missing SIP number ends here. As the first failure with
                        // isOpenDoor, the loading dialog stays up and no message is shown.
                        if (sipNo == null || sipNo.length() == 0) {
                            if (acquireCallLock(isOpenDoor)) {
                                hideLoadingDialog();
                                EasyToast.Companion.getDEFAULT().show(getString(R.string.device_no_sip));
                            }

                            return;
                        }

                        hideLoadingDialog();
                        if (isCall) {
                            // Calls the device's SIP number, labelled with the device name;
                            // withVideo picks a video or audio call.
                            SipStackHandler.getDefault().makeCall(device.getDeviceName(), (t.getData()).getSipNo(), withVideo);
                        } else if (device.getDeviceCode() != null && device.getDeviceCode().length() != 0 && device.getBluetoothKey() != null && device.getBluetoothKey().length() != 0) {
                            sendSipPass((t.getData()).getSipNo(), device.getBluetoothKey(), isOpenDoor);
                        } else if (acquireCallLock(isOpenDoor)) {
                            Toast.makeText(DevicesListAct.this, getString(R.string.device_info_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The dialog is hidden before the lock check, so a silent first failure
                        // here does not leave it up.
                        hideLoadingDialog();
                        if (acquireCallLock(isOpenDoor)) {
                            EasyToast.Companion.getDEFAULT().show(getString(R.string.send_failed));
                        }
                    }

                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // As the first failure of an open-door pair, the loading dialog stays up and
                    // nothing is shown.
                    if (acquireCallLock(isOpenDoor)) {
                        hideLoadingDialog();
                        EasyToast.Companion.getDEFAULT().show(msg);
                    }

                }
            }));
        }

    }

    /**
     * Builds {"msgtype":"pass","msgdata":{"personCode":<code>,"passType":"50","key":<key>}} and
     * sends it as a SIP message to sipNo. The listener's outcome goes through the same locks as
     * the HTTP command.
     */
    private final void sendSipPass(String sipNo, String key, boolean isOpenDoor) {
        try {
            Long personCode = EasySharedPreferences.Companion.load(UserInfo.class).getPersonCode();
            if (personCode != null) {
                final JSONObject passDataObject = new JSONObject();
                passDataObject.put("personCode", personCode.longValue());
                passDataObject.put("passType", "50");
                passDataObject.put("key", key);
                JSONObject rootObject = new JSONObject();
                rootObject.put("msgtype", "pass");
                rootObject.put("msgdata", passDataObject);
                SendMsgStatusListener listener = new SendMsgStatusListener() {
                    @Override
                    public void onSuccessful(String serverResponse, String fullPayload) {
                        // Shares openDoorPending with the HTTP command, so whichever path succeeds
                        // first gives the only success toast.
                        if (acquireOpenLock(isOpenDoor)) {
                            Toast.makeText(DevicesListAct.this, getString(R.string.open_succeed), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailed(String errorMessage, String serverResponse, Message sourceMessage) {
                        if (acquireCallLock(isOpenDoor)) {
                            Toast.makeText(DevicesListAct.this, getString(R.string.open_failed), Toast.LENGTH_SHORT).show();
                        }

                    }
                };
                SipStackHandler.getDefault().sendMessage(sipNo, rootObject.toString(), listener);
            } else if (acquireCallLock(isOpenDoor)) {
                Toast.makeText(this, getString(R.string.get_user_info_failed), Toast.LENGTH_SHORT).show();
            }

        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, and it is passed on unchanged
            // without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Posts the OpenDoor bean as JSON. The loading dialog is hidden only when a toast is allowed,
     * so the other path's result can still close it.
     */
    public final void sendOpenDoorRequest(OpenDoor openDoor, final boolean isOpenDoor) {
        showLoadingDialog();
        String json = GsonUtil.gson().toJson(openDoor);
        ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
        RequestBody body = RequestBodyUtil.getRequestBody(json);
        apiService.sendDeviceCommand(body).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<String>>() {
            @Override
            public void onSuccess(ResultBaseBean<String> t) {
                // A success is counted by the flag in the response, not by the message text as in
                // the QR request.
                if (t.isSuccess()) {
                    if (acquireOpenLock(isOpenDoor)) {
                        hideLoadingDialog();
                        EasyToast.Companion.getDEFAULT().show(getString(R.string.open_succeed));
                    }
                } else if (acquireCallLock(isOpenDoor)) {
                    hideLoadingDialog();
                    EasyToast.Companion.getDEFAULT().show(getString(R.string.open_failed));
                }

            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (acquireCallLock(isOpenDoor)) {
                    hideLoadingDialog();
                    EasyToast.Companion.getDEFAULT().show(msg);
                }

            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_devices_list;
    }

    @Override
    public View getCachedView(int id) {
        // Looks up the id in the memo first, and on a miss asks the activity and stores any view
        // found. A missing view is not stored, so the lookup runs again on the next call.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so the
        // original throwable leaves unchanged. The declared return type only lets the caller write
        // throw in front of the call.
        throw (T) thrown;
    }
}
