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

import c.a.aa;
import c.d.b.i;

import com.haoge.easyandroid.easy.c_2;
import com.haoge.easyandroid.easy.e_2;
import com.haoge.easyandroid.easy.f_2;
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
import com.dalvoza.ruihome.utils.ConfirmDialog;
import com.dalvoza.ruihome.utils.CookieInterceptor;
import com.dalvoza.ruihome.utils.DialogHelper;
import com.dalvoza.ruihome.utils.EncryptInterceptor;
import com.dalvoza.ruihome.utils.ErrorInterceptor;
import com.dalvoza.ruihome.utils.ImagePickerConfig;
import com.dalvoza.ruihome.utils.JsonUtils;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import e.a.a.h;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 欢迎页
 */
public final class WelcomeAct extends BaseMvpActivity implements LoginView {
    /**
     * Backs getCachedView; only views that were actually found are stored.
     */
    public Map<Integer, View> viewCache7 = new LinkedHashMap<>();
    private final LoginPresenter presenter;
    private final String umengChannel;

    @Override
    public void onUserInfoError() { }

    @Override
    public void onLoginExpired() {
        // Sends the user to SettingPasswordAct and closes the welcome screen.
        startActivity(org.jetbrains.anko.a.a_2.a(this, SettingPasswordAct.class, new c.k[0]));
        finish();
    }

    public WelcomeAct() {
        super();
        this.presenter = new LoginPresenter(this);
        // Passed to Umeng as the channel in both preInit and init.
        this.umengChannel = "YYB";
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_wel;
    }

    @Override
    public void initData(Bundle bundle) {
        // While the policy notice is still pending, the SDKs and the login check wait for the
        // user's consent in the dialog; otherwise the login state is checked at once.
        if (e_2.a.a(SysSetting.class).isPolicyNotice()) {
            showPolicyDialog();
        } else {
            checkLoginState();
        }
        // Stored cookies are wiped on every launch, whichever branch ran above.
        final SharedPreferences sp = getSharedPreferences("cookie", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
            c_2.a.a().b(">>>cookie已清空<<<", new Object[0]);
        }
    }

    // 初始化sdk
    private void initSdks() {
        // Runs only from the policy dialog's positive button, so push, analytics and networking
        // start only after consent. Login is checked last, once everything is configured.
        PushUtil.initPush(getApplication(), false);
        initViseConfig();
        initNetwork();
        initUmeng();
        ImagePickerConfig.INSTANCE.initImagePicker();
        checkLoginState();
    }

    // 初始化友盟
    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        // preInit comes first, then the consent result is submitted, and only then does full init
        // run.
        UMConfigure.preInit(getApplicationContext(), AppConfig.INSTANCE.getAppId(), umengChannel);
        // 上传隐私政策权限同意状态
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UMConfigure.init(getApplicationContext(), AppConfig.INSTANCE.getAppId(), umengChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    // 初始化vise
    private void initViseConfig() {
        com.vise.a.a_2.a().a(false).b(false);
        com.vise.a.a_2.a((com.vise.a.c.c_2) new com.vise.a.c.a_2());
        c_2.a.a().a(false);
    }

    private void initNetwork() {
        Context context = this;
        com.vise.b.b.a_2.a(context);
        // These headers are built once, here. The request id is fixed at configuration time and
        // stays the same for every request. The token header holds whatever was stored at startup
        // until onLoginSuccess replaces it.
        com.vise.b.b.a_2.a().a(AppConfig.INSTANCE.getApiBaseUrl())
                .a(
                        aa.a(
                                new c.k("x-dalvoza-request-id", "" + System.currentTimeMillis()),
                                new c.k("x-dalvoza-app-key", "YOUR_APP_KEY"),
                                new c.k("x-dalvoza-token", e_2.a.a(Token.class).getToken())
                        )
                )
                .d(10).e(10).c(10).b(2).a(1000).a(true)
                .a(new com.vise.b.b.d.b_2(context))
                .a(new CookieInterceptor(context))
                .a(new ErrorInterceptor(context))
                .a(new EncryptInterceptor())
                .a(new com.vise.b.b.g.b_2().a(com.vise.b.b.g.b_2.a_2.BODY))
                .a(e.b.a.a_2.a())
                .a(h.a());
        // 不走系统代理
        com.vise.b.b.a_2.c().proxy(Proxy.NO_PROXY);
    }

    private void showPolicyDialog() {
        // Positive means the policy is accepted; negative asks for confirmation before the app
        // exits.
        DialogHelper.INSTANCE.showPolicyDialog(buildPolicySpan(), this, new DialogHelper.PolicyButtonCallback() {
            @Override
            public void onPositiveClick(View view) {
                SysSetting sysSetting = e_2.a.a(SysSetting.class);
                // Saved before initSdks, so the next launch skips the dialog.
                sysSetting.setPolicyNotice(false);
                sysSetting.apply();
                initSdks();
            }

            @Override
            public void onNegativeClick(View view) {
                ConfirmDialog.FACTORY
                        .newBuilder()
                        .setTitle("温馨提示")
                        .setConfirmButton("退出APP", R.color.color_0095FF)
                        .setCancelButton("关闭", R.color.color_0095FF)
                        .setContent("    亲爱的用户，因为您未同意隐私政策和人脸信息保护协议，很抱歉我们无法为您提供相关的服务，请确认是否要退出APP。")
                        .setListener(new DialogExitListener(WelcomeAct.this))
                        .build().a(WelcomeAct.this.o(), "");
            }
        });
    }

    private SpannableString buildPolicySpan() {
        // The offsets are tied to the exact layout of policy_tip. The first link covers 121–127 (6
        // chars). One char is skipped, and the second covers 128–138 (10 chars). setSpan throws
        // IndexOutOfBoundsException if the text is shorter than 138 chars. Editing the string
        // means recounting these numbers.
        final SpannableString span = new SpannableString(getString(R.string.policy_tip));

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(WelcomeAct.this, getString(R.string.url_privacy));
            }
        }, 80 + 41, 80 + 41 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        Map<Integer, View> map = viewCache7;
        View view = map.get(i);
        View view2 = view;
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById == null) {
                view2 = null;
            } else {
                map.put(i, findViewById);
                view2 = findViewById;
            }
        }
        return view2;
    }

    /**
     * Phone and password must both be non-empty. Even then, auto-login only runs if changePwd is
     * set; otherwise the user goes to LoginAct.
     */
    public final void checkLoginState() {
        User user = e_2.a.a(User.class);
        SysSetting sysSetting = e_2.a.a(SysSetting.class);
        boolean changePwd = sysSetting.isChangePwd();
        if (TextUtils.isEmpty((CharSequence) user.getTelphone()) || TextUtils.isEmpty((CharSequence) user.getPassword())) {
            startActivity(org.jetbrains.anko.a.a_2.a(this, LoginAct.class, new c.k[0]));
            finish();
            return;
        }
        if (changePwd) {
            // Auto-login runs without a loading indicator.
            login(e_2.a.a(User.class), false);
        } else {
            startActivity(org.jetbrains.anko.a.a_2.a(this, LoginAct.class, new c.k[0]));
            finish();
        }
    }

    public final boolean checkNetwork() {
        // Offline, showError also opens LoginAct, because it is overridden below.
        if (com.e.a.a.a_2.a.a((Context) this)) {
            return true;
        }
        showError("网络不可用");
        return false;
    }

    public final void fetchUserInfo() {
        showLoading();
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getUserInfo()
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<UserInfo>>() {
                    @Override
                    public void a(int errorCode, String errorMsg) {
                        hideLoading();
                        onUserInfoError();
                        f_2.a.b().a(errorMsg, new Object[0]);
                    }

                    @Override
                    public void a(ResultBaseBean<UserInfo> info) {
                        hideLoading();
                        showUserInfo(info == null ? null : info.getData());
                    }
                }));
    }

    public final void login(User user, boolean showLoading) {
        if (!checkNetwork()) {
            return;
        }
        if (showLoading) {
            showLoading();
        }
        ApiService service = com.vise.b.b.a_2.f().a(ApiService.class);
        RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a().a(user));

        // On a failed login the stored session state is reset, so the next launch falls back to
        // LoginAct.
        service.loginByTelephoneNoCode(body)
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<Token>>() {
                    @Override
                    public void a(ResultBaseBean<Token> tokenResultBaseBean) {
                        i.a(tokenResultBaseBean);
                        if (tokenResultBaseBean.isSuccess()) {
                            onLoginSuccess(tokenResultBaseBean.getData());
                        } else {
                            hideLoading();
                            showError(tokenResultBaseBean.getMsg());
                            // Code "100" additionally routes to the password-setting screen.
                            if (i.a(tokenResultBaseBean.getCode(), "100")) {
                                onLoginExpired();
                            }
                            User user = e_2.a.a(User.class);
                            user.setPassword("");
                            user.setTelphone("");
                            user.apply();

                            SysSetting setting = e_2.a.a(SysSetting.class);
                            setting.setChangePwd(false);
                            setting.apply();

                            Bles bles = e_2.a.a(Bles.class);
                            bles.setBlelistString("");
                            bles.apply();
                            c_2.a.a().c("初始化数据~~~~~~", new Object[0]);

                            House house1 = e_2.a.a(House.class);
                            house1.setEmployeeType("");
                            house1.setProjectName("");
                            house1.setFullName("");
                            house1.setSourceCode("");
                            house1.setProjectCode("");
                            house1.setProjectId(0L);
                            house1.setBuildingCode("");
                            house1.apply();

                            // SIP info is cleared only when a SIP number is stored.
                            CharSequence target = e_2.a.a(SipInfo.class).getSipNo();
                            if (target == null || target.length() == 0) {
                                //不清空
                            } else {
                                SipInfo sipInfo = e_2.a.a(SipInfo.class);
                                sipInfo.setSipNo("");
                                sipInfo.setPersonCode(0L);
                                sipInfo.apply();
                            }

                            // The push token is deleted through PushUtil, then cleared locally.
                            // This is skipped when no target is stored.
                            target = e_2.a.a(PushToken.class).getTarget();
                            if (target == null || target.length() == 0) {
                                //不清空
                            } else {
                                PushUtil.deletePushToken(WelcomeAct.this, e_2.a.a(PushToken.class).getTarget());
                                PushToken pushToken = e_2.a.a(PushToken.class);
                                pushToken.setSipCode("");
                                pushToken.setTarget("");
                                pushToken.apply();
                            }

                        }
                    }

                    @Override
                    public void a(int errorCode, String errorMsg) {
                        hideLoading();
                        i.a((Object) errorMsg);
                        showError(errorMsg);
                        f_2.a.b().a(errorMsg, new Object[0]);
                    }

                }));
    }

    @Override
    public void showImageCode(ImageCode imageCode) {
        // TODO: implement me
        throw new c.j(i.a("An operation is not implemented: ", (Object) "Not yet implemented"));
    }

    // 登录成功
    @Override
    public void onLoginSuccess(Token token) {
        // A null token ends the flow here. Nothing is saved and no further request is made.
        if (token == null) {
            return;
        }
        Token savedToken = e_2.a.a(Token.class);
        savedToken.setToken(token.getToken());
        savedToken.apply();
        Bles bles = e_2.a.a(Bles.class);
        bles.setBlelistString("");
        bles.apply();
        // 更新请求头中的token
        com.vise.b.b.a_2.a().a(aa.a(
                new c.k("x-dalvoza-token", token.getToken())));
        // 开始获取用户信息
        fetchUserInfo();
    }

    // 处理房间过期
    private boolean handleHouseExpiry(House house) {
        if (house.isExpired() == -3) {

            f_2.a.b().a(getString(R.string.login_no_enclosure_info), new Object[0]);
            return false;
        }
        if (house.isExpired() == -2 || house.isExpired() == -1) {
            // With no end time, the generic expiry message is shown instead of one that includes
            // the date.
            if (TextUtils.isEmpty(house.getEndTime())) {

                f_2.a.b().a(getString(R.string.login_time_over), new Object[0]);
            } else {

                f_2.a.b().a(getString(R.string.login_time_over_hint_prefix) + house.getEndTime() + getString(R.string.login_time_over_hint_suffix), new Object[0]);
            }
            return false;
        }
        if (house.isExpired() == 0) {

            f_2.a.b().a(getString(R.string.login_time_little_hint_prefix) + house.getEndTime() + getString(R.string.login_time_little_hint_suffix), new Object[0]);
        }
        loadEnclosureInfo(house);
        return true;
    }

    private void loadEnclosureInfo(House house) {
        // Offline, nothing else happens here; checkNetwork has already shown the error.
        if (!checkNetwork()) {
            return;
        }
        String enclosureCode = house.getEnclosureCode();
        i.a((Object) enclosureCode);
        com.vise.b.b.a_2.f()
                .a(ApiService.class)
                .getBuildingByHouse(enclosureCode)
                .a(com.vise.b.b.d.c_2.a())
                .b(new com.vise.b.b.j.a_2(new com.vise.b.b.b.a_2<ResultBaseBean<EnclosureInfo>>() {
                    @Override
                    public void a(ResultBaseBean<EnclosureInfo> buildingInfoResultBaseBean) {
                        boolean isHave = buildingInfoResultBaseBean != null && buildingInfoResultBaseBean.getData() != null && buildingInfoResultBaseBean.getData().getEnclosure() != null;
                        if (isHave && !TextUtils.isEmpty(buildingInfoResultBaseBean.getData().getEnclosure().getSourceCode())) {
                        }
                        House house1 = e_2.a.a(House.class);
                        // buildingCode becomes null if the response, its data or the enclosure is
                        // missing. main is entered in every successful-callback case.
                        house1.setBuildingCode(buildingInfoResultBaseBean == null ? null : buildingInfoResultBaseBean.getData() == null ? null : buildingInfoResultBaseBean.getData().getEnclosure() == null ? null : buildingInfoResultBaseBean.getData().getEnclosure().getSourceCode());
                        house1.apply();
                        enterMain(house);
                    }

                    @Override
                    public void a(int errorCode, String errorMsg) {

                        Log.d("devlog", "查询房屋楼栋信息报错 errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                    }
                }));
    }

    private void enterMain(House house) {
        // projectName is filled from getFullName1, not getProjectName.
        Intent intent = org.jetbrains.anko.a.a_2.a(this, MainActivity.class, new c.k[]{
                c.o.a("employeeType", house.getEmployeeType()),
                c.o.a("projectName", house.getFullName1())
        });
        startActivity(intent);

        // Fields are copied one by one after MainActivity is started. buildingCode is not copied
        // here, so the value stored by loadEnclosureInfo stays.
        House house1 = e_2.a.a(House.class);
        house1.setEmployeeType(house.getEmployeeType());
        house1.setEnclosureId(house.getEnclosureId());
        house1.setFullName(house.getFullName());
        house1.setSourceCode(house.getSourceCode());
        house1.setProjectId(house.getProjectId());
        house1.setProjectName(house.getProjectName());
        house1.setEnclosureCode(house.getEnclosureCode());
        house1.setProjectCode(house.getProjectCode());

        // The event is posted before apply() persists the House fields above.
        com.a.a.a_2.a_5.a(new UpdateHouseEvent(house.getProjectId()));

        house1.apply();
        finish();
    }

    @Override
    public void showUserInfo(UserInfo u) {
        if (u == null) {
            onUserInfoError();
            return;
        }

        UserInfo userInfo = e_2.a.a(UserInfo.class);
        userInfo.setPersonName(u.getPersonName());
        userInfo.setGender(u.getGender());
        userInfo.setTelphone(u.getTelphone());
        userInfo.setFace(u.getFace());
        userInfo.setPersonId(u.getPersonId());
        userInfo.setPersonCode(u.getPersonCode());
        userInfo.setPhotoCheck(u.getPhotoCheck());
        userInfo.apply();

        EnclosureList list = e_2.a.a(EnclosureList.class);
        ArrayList<House> houseList = u.getEnclosureList();
        // The stored list is only replaced when the server sent one; a null list leaves the
        // previous value.
        if (houseList != null) {
            list.setEnclosureListString(JsonUtils.toJson(houseList));
            list.apply();
        }

        boolean isHandle = false;
        // With a null or empty house list, no navigation happens from this method.
        if (houseList != null && houseList.size() > 0) {
            if (houseList.size() != 1) {

                Long id = e_2.a.a(House.class).getEnclosureId();
                House value = null;
                for (House entry : houseList) {
                    if (i.a(id, entry.getEnclosureId())) {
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
            if (!isHandle) {
                Intent intent = org.jetbrains.anko.a.a_2.a(this, SelectHomeAct.class, new c.k[]{
                        c.o.a("firstLogin", true),
                        c.o.a("isSaveHouse", true)
                });
                // SINGLE_TOP avoids stacking a second SelectHomeAct if one is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Every error shown from this screen also opens LoginAct. This activity is not finished here.
     */
    @Override
    public void showError(String message) {
        super.showError(message);
        Intent intent = org.jetbrains.anko.a.a_2.a(this, LoginAct.class, new c.k[0]);
        startActivity(intent);
    }
}
