/*
 * Launch screen that waits for privacy consent, then sets up push, logging, HTTP and analytics,
 * and decides where the user goes next. If a phone number and password are saved and the changePwd
 * flag is set, it logs in silently, saves the returned token and fetches the user profile. It then
 * picks a house, either the only one or the one matching the saved enclosure id, checks its
 * expiry, looks up its building code and opens MainActivity; otherwise it opens SelectHomeAct.
 * Missing credentials, a cleared changePwd flag, and login or building lookup failures open
 * LoginAct. Steps hand data to each other only through EasySharedPreferences objects and ViseHttp
 * callbacks.
 */
package com.dalvoza.ruihome.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.NotImplementedError;

import com.eightbitlab.rxbus.Bus;
import com.haoge.easyandroid.easy.EasyToast;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyLog;
import com.ruixun.pushlib.PushUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.bean.Bles;
import com.dalvoza.ruihome.bean.EnclosureInfo;
import com.dalvoza.ruihome.bean.EnclosureList;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ImageCode;
import com.dalvoza.ruihome.bean.PushToken;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.SysSetting;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.UpdateHouseEvent;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.ui.main.MainActivity;
import com.dalvoza.ruihome.ui.web.WebViewActivity;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;
import com.dalvoza.ruihome.utils.NetworkUtils;
import com.dalvoza.ruihome.utils.CookieInterceptor;
import com.dalvoza.ruihome.utils.DialogHelper;
import com.dalvoza.ruihome.utils.EncryptInterceptor;
import com.dalvoza.ruihome.utils.ErrorInterceptor;
import com.dalvoza.ruihome.utils.ImagePickerConfig;
import com.dalvoza.ruihome.utils.JsonUtils;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.dalvoza.ruihome.utils.permission.ConfirmDialog;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiCookie;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.interceptor.HttpLogInterceptor;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import org.jetbrains.anko.internals.AnkoInternals;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.RequestBody;

/**
 * 欢迎页
 */
public final class WelcomeAct extends BaseMvpActivity implements LoginView {
    /**
     * Cache for getCachedView, keyed by view id; it holds only views that were actually found.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final LoginPresenter presenter;
    /**
     * Channel name passed to both the preInit and init calls of the analytics SDK.
     */
    private final String umengChannel;

    @Override
    public void onUserInfoError() { }

    /**
     * Reached from login when the server answers with code "100": opens the password-setting
     * screen and closes this one.
     */
    @Override
    public void onLoginExpired() {
        startActivity(AnkoInternals.createIntent(this, SettingPasswordAct.class, new Pair[0]));
        finish();
    }

    public WelcomeAct() {
        super();
        this.presenter = new LoginPresenter(this);
        this.umengChannel = "YYB";
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_wel;
    }

    @Override
    public void initData(Bundle bundle) {
        // While the policy notice is still pending, the SDKs and the login check wait for the
        // user's consent in the dialog; otherwise (consent given before) they are set up at once.
        if (EasySharedPreferences.Companion.load(SysSetting.class).isPolicyNotice()) {
            showPolicyDialog();
        } else {
            initSdks();
        }
        // Cleared on every launch, after the consent branch has run; commit writes synchronously,
        // so the cookie prefs are empty before initData returns.
        final SharedPreferences sp = getSharedPreferences("cookie", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
            EasyLog.Companion.getDEFAULT().i(">>>cookie已清空<<<");
        }
    }

    // 初始化sdk
    private void initSdks() {
        // Runs from the policy dialog's positive button or, on later launches, from initData, so push, analytics and networking
        // start only after consent. Login is checked last, once everything is configured.
        PushUtil.initPush(getApplication(), false);
        // Turns off ViseLog output and border decoration, and EasyLog just below, before any
        // request is made.
        initViseConfig();
        initNetwork();
        initUmeng();
        ImagePickerConfig.INSTANCE.initImagePicker();
        // Must come after initNetwork, since checkLoginState may call login, which builds its
        // request from the ViseHttp configuration set up above.
        checkLoginState();
    }

    // 初始化友盟
    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        // preInit, then the consent report, then init: the SDK is told consent was granted before
        // it fully starts, and this method is reached only through initSdks.
        UMConfigure.preInit(getApplicationContext(), AppConfig.INSTANCE.getAppId(), umengChannel);
        // 上传隐私政策权限同意状态
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UMConfigure.init(getApplicationContext(), AppConfig.INSTANCE.getAppId(), umengChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    // 初始化vise
    private void initViseConfig() {
        ViseLog.getLogConfig().configAllowLog(false).configShowBorders(false);
        ViseLog.plant(new LogcatTree());
        EasyLog.Companion.getDEFAULT().setEnable(false);
    }

    private void initNetwork() {
        Context context = this;
        ViseHttp.init(context);
        // The request-id header is the launch time in milliseconds, fixed for every request until
        // the headers are replaced, and the token header holds whatever Token held at launch.
        // Read, write and connect timeouts are all 10, with 2 retries 1000 ms apart. Interceptors
        // are registered in this order: cookies, errors, encryption, then body-level logging.
        ViseHttp.CONFIG().baseUrl(AppConfig.INSTANCE.getApiBaseUrl())
                .globalHeaders(
                        MapsKt.mapOf(
                                new Pair("x-dalvoza-request-id", "" + System.currentTimeMillis()),
                                new Pair("x-dalvoza-app-key", "YOUR_APP_KEY"),
                                new Pair("x-dalvoza-token", EasySharedPreferences.Companion.load(Token.class).getToken())
                        )
                )
                .readTimeout(10).writeTimeout(10).connectTimeout(10).retryCount(2).retryDelayMillis(1000).setCookie(true)
                .apiCookie(new ApiCookie(context))
                .interceptor(new CookieInterceptor(context))
                .interceptor(new ErrorInterceptor(context))
                .interceptor(new EncryptInterceptor())
                .interceptor(new HttpLogInterceptor().setLevel(HttpLogInterceptor.Level.BODY))
                .converterFactory(GsonConverterFactory.create())
                .callAdapterFactory(RxJava2CallAdapterFactory.create());
        // 不走系统代理
        ViseHttp.getOkHttpBuilder().proxy(Proxy.NO_PROXY);
    }

    /**
     * Agreeing records consent and starts the SDKs; declining shows a second confirmation whose
     * listener closes the activity.
     */
    private void showPolicyDialog() {
        DialogHelper.INSTANCE.showPolicyDialog(buildPolicySpan(), this, new DialogHelper.PolicyButtonCallback() {
            @Override
            public void onPositiveClick(View view) {
                SysSetting sysSetting = EasySharedPreferences.Companion.load(SysSetting.class);
                // policyNotice is set to false and applied before initSdks, so the next launch
                // takes the direct path in initData.
                sysSetting.setPolicyNotice(false);
                sysSetting.apply();
                initSdks();
            }

            @Override
            public void onNegativeClick(View view) {
                // Both buttons share one DialogExitListener, which finishes this activity whenever
                // it is called.
                new ConfirmDialog.Builder()
                        .setTitle("温馨提示")
                        .setConfirmButton("退出APP", R.color.color_0095FF)
                        .setCancelButton("关闭", R.color.color_0095FF)
                        .setMessage("    亲爱的用户，因为您未同意隐私政策和人脸信息保护协议，很抱歉我们无法为您提供相关的服务，请确认是否要退出APP。")
                        .setOnClickListener(new DialogExitListener(WelcomeAct.this))
                        .build().show(WelcomeAct.this.getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Builds the policy text with two tappable blue ranges at fixed character offsets. Characters
     * 121 to 127 (six of them) open the privacy URL, and characters 128 to 138 (ten) open the
     * face-info URL. The offsets are tied to the exact text of R.string.policy_tip. If that text
     * is shorter than 138 characters, setSpan throws IndexOutOfBoundsException, and reworded text
     * moves the links off their words.
     */
    private SpannableString buildPolicySpan() {
        final SpannableString span = new SpannableString(getString(R.string.policy_tip));

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(WelcomeAct.this, getString(R.string.url_privacy));
            }
        }, 80 + 41, 80 + 41 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same range as the click span, so the colored text is exactly the tappable text.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_blue)), 80 + 41, 80 + 41 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(WelcomeAct.this, getString(R.string.url_face_info));
            }
        }, 80 + 41 + 7, 80 + 41 + 7 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_blue)), 80 + 41 + 7, 80 + 41 + 7 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public View getCachedView(int i) {
        Map<Integer, View> map = viewCache;
        View view = map.get(i);
        // A miss is not stored, so an id not yet in the layout is looked up again on the next
        // call.
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            }
        }
        return view;
    }

    /**
     * If the phone is "" the user goes to LoginAct. If both phone and password are set and
     * changePwd is true, a silent login runs. If both are set but changePwd is false, the user
     * goes to LoginAct and the credentials are kept.
     */
    public final void checkLoginState() {
        User user = EasySharedPreferences.Companion.load(User.class);
        SysSetting sysSetting = EasySharedPreferences.Companion.load(SysSetting.class);
        boolean changePwd = sysSetting.isChangePwd();
        if (TextUtils.isEmpty(user.getTelphone()) || TextUtils.isEmpty(user.getPassword())) {
            startActivity(AnkoInternals.createIntent(this, LoginAct.class, new Pair[0]));
            finish();
            return;
        }
        if (changePwd) {
            // Silent login: showLoading is false, so no loading indicator appears until
            // fetchUserInfo shows one.
            login(EasySharedPreferences.Companion.load(User.class), false);
        } else {
            startActivity(AnkoInternals.createIntent(this, LoginAct.class, new Pair[0]));
            finish();
        }
    }

    /**
     * Returns false after showError, which in this class also opens LoginAct, so callers simply
     * return on false.
     */
    public final boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        showError("网络不可用");
        return false;
    }

    /**
     * Called once the token is saved. On failure only a toast is shown and the user stays on this
     * screen, because onUserInfoError is empty here. On success the payload's data, or null, goes
     * to showUserInfo.
     */
    public final void fetchUserInfo() {
        showLoading();
        ViseHttp.RETROFIT()
                .create(ApiService.class)
                .getUserInfo()
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<UserInfo>>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        hideLoading();
                        onUserInfoError();
                        EasyToast.Companion.getDEFAULT().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<UserInfo> info) {
                        hideLoading();
                        showUserInfo(info == null ? null : info.getData());
                    }
                }));
    }

    /**
     * Sends the whole User as JSON to the no-code login endpoint. The network check comes first,
     * and showLoading only controls whether the indicator is shown at the start.
     */
    public final void login(User user, boolean showLoading) {
        if (!checkNetwork()) {
            return;
        }
        if (showLoading) {
            showLoading();
        }
        ApiService service = ViseHttp.RETROFIT().create(ApiService.class);
        RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(user));

        service.loginByTelephoneNoCode(body)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<Token>>() {
                    @Override
                    public void onSuccess(ResultBaseBean<Token> tokenResultBaseBean) {
                        // Throws NullPointerException on a null body. A success flag routes to
                        // onLoginSuccess, and anything else falls into the reset below.
                        Objects.requireNonNull(tokenResultBaseBean);
                        if (tokenResultBaseBean.isSuccess()) {
                            onLoginSuccess(tokenResultBaseBean.getData());
                        } else {
                            hideLoading();
                            showError(tokenResultBaseBean.getMsg());
                            // The code is compared as a string. showError above has already
                            // started LoginAct, and onLoginExpired then starts SettingPasswordAct
                            // and finishes, so both screens are launched in that order.
                            if (Objects.equals(tokenResultBaseBean.getCode(), "100")) {
                                onLoginExpired();
                            }
                            // Empties the phone and password and clears changePwd, so on the next
                            // launch checkLoginState sends the user straight to LoginAct.
                            User user = EasySharedPreferences.Companion.load(User.class);
                            user.setPassword("");
                            user.setTelphone("");
                            user.apply();

                            SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
                            setting.setChangePwd(false);
                            setting.apply();

                            Bles bles = EasySharedPreferences.Companion.load(Bles.class);
                            bles.setBlelistString("");
                            bles.apply();
                            EasyLog.Companion.getDEFAULT().e("初始化数据~~~~~~");

                            // Resets the saved house fields; enclosureId and enclosureCode are not
                            // touched here.
                            House house1 = EasySharedPreferences.Companion.load(House.class);
                            house1.setEmployeeType("");
                            house1.setProjectName("");
                            house1.setFullName("");
                            house1.setSourceCode("");
                            house1.setProjectCode("");
                            house1.setProjectId(0L);
                            house1.setBuildingCode("");
                            house1.apply();

                            // SIP info is reset only when a SIP number is saved; a null or empty
                            // number leaves it as is.
                            CharSequence target = EasySharedPreferences.Companion.load(SipInfo.class).getSipNo();
                            if (target == null || target.length() == 0) {
                                //不清空
                            } else {
                                SipInfo sipInfo = EasySharedPreferences.Companion.load(SipInfo.class);
                                sipInfo.setSipNo("");
                                sipInfo.setPersonCode(0L);
                                sipInfo.apply();
                            }

                            // The push token is deleted through PushUtil with its saved target
                            // before the local copy is blanked; an empty target skips both steps.
                            target = EasySharedPreferences.Companion.load(PushToken.class).getTarget();
                            if (target == null || target.length() == 0) {
                                //不清空
                            } else {
                                PushUtil.deletePushToken(WelcomeAct.this, EasySharedPreferences.Companion.load(PushToken.class).getTarget());
                                PushToken pushToken = EasySharedPreferences.Companion.load(PushToken.class);
                                pushToken.setSipCode("");
                                pushToken.setTarget("");
                                pushToken.apply();
                            }

                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        hideLoading();
                        // requireNonNull throws if a null message arrives. Otherwise the error
                        // opens LoginAct through showError and is also toasted.
                        Objects.requireNonNull(errorMsg);
                        showError(errorMsg);
                        EasyToast.Companion.getDEFAULT().show(errorMsg);
                    }

                }));
    }

    @Override
    public void showImageCode(ImageCode imageCode) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    // 登录成功
    @Override
    public void onLoginSuccess(Token token) {
        // A null token returns without hiding the loading indicator or navigating anywhere.
        if (token == null) {
            return;
        }
        Token savedToken = EasySharedPreferences.Companion.load(Token.class);
        savedToken.setToken(token.getToken());
        savedToken.apply();
        // The saved BLE list is emptied on every successful login.
        Bles bles = EasySharedPreferences.Companion.load(Bles.class);
        bles.setBlelistString("");
        bles.apply();
        // 更新请求头中的token
        ViseHttp.CONFIG().globalHeaders(MapsKt.mapOf(
                new Pair("x-dalvoza-token", token.getToken())));
        // 开始获取用户信息
        fetchUserInfo();
    }

    // 处理房间过期
    private boolean handleHouseExpiry(House house) {
        // isExpired is an int code checked in order. -3, -2 and -1 stop with a toast and return
        // false, which sends showUserInfo on to SelectHomeAct. 0 warns and continues, and any
        // other value continues silently. Example: isExpired 0 with an end time set shows prefix +
        // end time + suffix, then loadEnclosureInfo runs and true is returned.
        if (house.isExpired() == -3) {

            EasyToast.Companion.getDEFAULT().show(getString(R.string.login_no_enclosure_info), new Object[0]);
            return false;
        }
        if (house.isExpired() == -2 || house.isExpired() == -1) {
            // An empty end time falls back to the plain time-over message.
            if (TextUtils.isEmpty(house.getEndTime())) {

                EasyToast.Companion.getDEFAULT().show(getString(R.string.login_time_over), new Object[0]);
            } else {

                EasyToast.Companion.getDEFAULT().show(getString(R.string.login_time_over_hint_prefix) + house.getEndTime() + getString(R.string.login_time_over_hint_suffix), new Object[0]);
            }
            return false;
        }
        if (house.isExpired() == 0) {

            EasyToast.Companion.getDEFAULT().show(getString(R.string.login_time_little_hint_prefix) + house.getEndTime() + getString(R.string.login_time_little_hint_suffix), new Object[0]);
        }
        // True means the lookup was started, not that MainActivity opened. If checkNetwork fails
        // inside, showUserInfo does not open SelectHomeAct, and LoginAct opens through showError
        // instead.
        loadEnclosureInfo(house);
        return true;
    }

    private void loadEnclosureInfo(House house) {
        if (!checkNetwork()) {
            return;
        }
        String enclosureCode = house.getEnclosureCode();
        // Throws NullPointerException when the house has no enclosure code.
        Objects.requireNonNull(enclosureCode);
        ViseHttp.RETROFIT()
                .create(ApiService.class)
                .getBuildingByHouse(enclosureCode)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<EnclosureInfo>>() {
                    @Override
                    public void onSuccess(ResultBaseBean<EnclosureInfo> buildingInfoResultBaseBean) {
                        boolean isHave = buildingInfoResultBaseBean != null && buildingInfoResultBaseBean.getData() != null && buildingInfoResultBaseBean.getData().getEnclosure() != null;
                        if (isHave && !TextUtils.isEmpty(buildingInfoResultBaseBean.getData().getEnclosure().getSourceCode())) {
                        }
                        House house1 = EasySharedPreferences.Companion.load(House.class);
                        // If any level of the response is missing, a null building code is stored,
                        // and the house is still entered.
                        house1.setBuildingCode(buildingInfoResultBaseBean == null ? null : buildingInfoResultBaseBean.getData() == null ? null : buildingInfoResultBaseBean.getData().getEnclosure() == null ? null : buildingInfoResultBaseBean.getData().getEnclosure().getSourceCode());
                        house1.apply();
                        // Passes the house taken from the user profile, not the reloaded
                        // preferences copy.
                        enterMain(house);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                        // On failure the error is logged and LoginAct opens through showError; the
                        // house is not entered.
                        Log.d("devlog", "查询房屋楼栋信息报错 errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                        showError(errorMsg);
                    }
                }));
    }

    private void enterMain(House house) {
        // projectName is filled from getProjectFullName, not getProjectName.
        Intent intent = AnkoInternals.createIntent(this, MainActivity.class, new Pair[]{
                TuplesKt.to("employeeType", house.getEmployeeType()),
                TuplesKt.to("projectName", house.getProjectFullName())
        });
        // MainActivity starts before the saved house is updated and before this activity finishes.
        startActivity(intent);

        // Copies selected fields into the saved House. buildingCode is not set here; it is written
        // by loadEnclosureInfo.
        House house1 = EasySharedPreferences.Companion.load(House.class);
        house1.setEmployeeType(house.getEmployeeType());
        house1.setEnclosureId(house.getEnclosureId());
        house1.setFullName(house.getFullName());
        house1.setSourceCode(house.getSourceCode());
        house1.setProjectId(house.getProjectId());
        house1.setProjectName(house.getProjectName());
        house1.setEnclosureCode(house.getEnclosureCode());
        house1.setProjectCode(house.getProjectCode());

        // The event carries the project id directly and is sent before apply.
        Bus.INSTANCE.send(new UpdateHouseEvent(house.getProjectId()));

        house1.apply();
        finish();
    }

    @Override
    public void showUserInfo(UserInfo u) {
        // A null profile goes to onUserInfoError, which is empty in this class, so the screen
        // stays as it is.
        if (u == null) {
            onUserInfoError();
            return;
        }

        UserInfo userInfo = EasySharedPreferences.Companion.load(UserInfo.class);
        userInfo.setPersonName(u.getPersonName());
        userInfo.setGender(u.getGender());
        userInfo.setTelphone(u.getTelphone());
        userInfo.setFace(u.getFace());
        userInfo.setPersonId(u.getPersonId());
        userInfo.setPersonCode(u.getPersonCode());
        userInfo.setPhotoCheck(u.getPhotoCheck());
        userInfo.apply();

        // The list is stored as JSON only when it is non-null; a null list keeps the previously
        // saved string.
        EnclosureList list = EasySharedPreferences.Companion.load(EnclosureList.class);
        ArrayList<House> houseList = u.getEnclosureList();
        if (houseList != null) {
            list.setEnclosureListString(JsonUtils.toJson(houseList));
            list.apply();
        }

        boolean isHandle = false;
        // With a null or empty list nothing is chosen and no screen is opened.
        if (houseList != null && houseList.size() > 0) {
            // With several houses, the saved enclosureId picks one, and Objects.equals handles
            // null ids. Example: a saved id of 42 and houses with ids 7, 42 and 9 selects the
            // second. No match leaves isHandle false.
            if (houseList.size() != 1) {

                Long id = EasySharedPreferences.Companion.load(House.class).getEnclosureId();
                House value = null;
                for (House entry : houseList) {
                    if (Objects.equals(id, entry.getEnclosureId())) {
                        value = entry;
                        break;
                    }
                }

                if (value != null) {
                    isHandle = handleHouseExpiry(value);
                }
            } else {
                isHandle = handleHouseExpiry(houseList.get(0));
            }
            // Reached when no house matched or the chosen one stopped on expiry. SelectHomeAct
            // opens with firstLogin and isSaveHouse both set to true.
            if (!isHandle) {
                Intent intent = AnkoInternals.createIntent(this, SelectHomeAct.class, new Pair[]{
                        TuplesKt.to("firstLogin", true),
                        TuplesKt.to("isSaveHouse", true)
                });
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void showError(String message) {
        // Every error shown by this activity also starts LoginAct without finishing this one, so
        // the welcome screen stays beneath it.
        super.showError(message);
        Intent intent = AnkoInternals.createIntent(this, LoginAct.class, new Pair[0]);
        startActivity(intent);
    }
}
