/*
 * Lets the user pick one of their houses and enters the main screen with it. initData reads the
 * firstLogin and isSaveHouse extras, wires the list and asks the presenter for user info.
 * showUserInfo, the UserInfoView callback, stores the profile and fills houses and the list. A
 * tap, or backing out on first login, reaches enterHouse. enterHouse reports expiry, or starts
 * MainActivity or returns it as a result, and optionally saves the house. loadBuildingCode then
 * stores the building code and finishes. If no house is usable, clearLoginData wipes stored login,
 * SIP and push data and opens LoginAct.
 */
package com.dalvoza.ruihome.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.TuplesKt;
import kotlin.Pair;

import com.valletra.sdk.SipStackHandler;
import com.haoge.easyandroid.easy.EasyToast;
import com.haoge.easyandroid.mvp.MVPPresenter;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.ruixun.pushlib.PushUtil;
import com.eightbitlab.rxbus.Bus;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils;
import com.dalvoza.ruihome.bean.Bles;
import com.dalvoza.ruihome.bean.EnclosureHouseInfo;
import com.dalvoza.ruihome.bean.EnclosureInfo;
import com.dalvoza.ruihome.bean.EnclosureList;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.PushToken;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.UpdateHouseEvent;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.ui.main.MainActivity;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.JsonUtils;
import com.dalvoza.ruihome.views.TitleLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SelectHomeAct extends BaseMvpActivity implements UserInfoView {
    private final UserInfoPresenter presenter = new UserInfoPresenter(this);
    /**
     * firstLogin decides whether MainActivity is started or returned as a result. saveHouse
     * decides whether the chosen house is written to preferences.
     */
    private boolean firstLogin, saveHouse;
    private HouseAdapter adapter;
    /**
     * Filled by showUserInfo. It is the same list given to the adapter, so a row position indexes
     * it directly.
     */
    private List<House> houses;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Runs when leaving on first login, where a house must still be chosen. It takes the first
     * house in list order whose isExpired is 0 or 1. For example, with values -1, 1, 0 it enters
     * the second house.
     */
    private final void selectValidHouse() {
        House firstValidHouse = null;
        List<House> list = this.houses;
        if (list != null) {
            for (House house : list) {
                boolean valid = house.isExpired() == 0 || 1 == house.isExpired();
                if (valid) {
                    firstValidHouse = house;
                    break;
                }
            }
        }

        // A null houses list or one with only expired entries ends here. The user is logged out.
        if (firstValidHouse != null) {
            this.enterHouse((House) firstValidHouse);
        } else {
            EasyToast.Companion.getDEFAULT().show("房屋信息均已失效", new Object[0]);
            this.clearLoginData();
        }

    }

    /**
     * Each stored bean is loaded, blanked and applied. SIP logout and push token deletion run only
     * when a SIP number or push target is stored. The activity then opens LoginAct and finishes,
     * so the user cannot return here.
     */
    private final void clearLoginData() {
        User user = EasySharedPreferences.Companion.load(User.class);
        user.setPassword("");
        user.setTelphone("");
        user.apply();
        Bles bles = EasySharedPreferences.Companion.load(Bles.class);
        bles.setBlelistString("");
        bles.apply();
        House house = EasySharedPreferences.Companion.load(House.class);
        house.setEmployeeType("");
        house.setProjectName("");
        house.setFullName("");
        house.setSourceCode("");
        house.setProjectCode("");
        house.setProjectId(0L);
        house.setBuildingCode("");
        house.apply();
        if (!TextUtils.isEmpty(EasySharedPreferences.Companion.load(SipInfo.class).getSipNo())) {
            SipStackHandler.getDefault().localAccountLogout();
            SipInfo sipInfo = EasySharedPreferences.Companion.load(SipInfo.class);
            sipInfo.setSipNo("");
            sipInfo.setPersonCode(0L);
            sipInfo.apply();
        }

        if (!TextUtils.isEmpty(EasySharedPreferences.Companion.load(PushToken.class).getTarget())) {
            // The stored target is needed for the deletion, so it is passed before the bean is
            // blanked.
            PushUtil.deletePushToken(this, EasySharedPreferences.Companion.load(PushToken.class).getTarget());
            PushToken pushToken = EasySharedPreferences.Companion.load(PushToken.class);
            pushToken.setSipCode("");
            pushToken.setTarget("");
            pushToken.apply();
        }

        Intent intent = AnkoInternals.createIntent(this, LoginAct.class, new Pair[0]);
        this.startActivity(intent);
        this.finish();
    }

    private final void enterHouse(House house) {
        // Values -2 and -1 only show a toast and stay on this screen, while 0 and 1 enter the
        // house. Any other value does nothing.
        switch (house.isExpired()) {
            case -2:
            case -1:
                // XOR with true negates isEmpty, so the end time is shown only when present.
                // Otherwise a generic expiry message appears.
                boolean hasEndTime = TextUtils.isEmpty((CharSequence) house.getEndTime()) ^ true;
                if (hasEndTime) {
                    EasyToast.Companion.getDEFAULT().show(this.getString(R.string.login_time_over_hint_prefix) +
                            house.getEndTime() + this.getString(R.string.login_time_over_hint_suffix), new Object[0]);
                } else {
                    EasyToast.Companion.getDEFAULT().show(this.getString(R.string.login_time_over), new Object[0]);
                }
                break;
            case 0:
            case 1:
                Intent intent;
                if (this.firstLogin) {
                    // On first login only projectName is passed. firstLogin is cleared so a later
                    // back press does not auto-select a house again.
                    intent = AnkoInternals.createIntent((Context) this, MainActivity.class, new Pair[]{TuplesKt.to("projectName", house.getProjectFullName())});
                    this.startActivity(intent);
                    this.firstLogin = false;
                } else {
                    Pair[] extras = new Pair[]{TuplesKt.to("projectName", house.getProjectFullName()), TuplesKt.to("projectId", house.getProjectId()),
                            TuplesKt.to("employeeType", house.getEmployeeType()), TuplesKt.to("enclosureId", house.getEnclosureId())};
                    intent = AnkoInternals.createIntent((Context) this, MainActivity.class, extras);
                    // -1 is RESULT_OK. The caller receives the project name and id, employee type
                    // and enclosure id.
                    this.setResult(-1, intent);
                    this.loadBuildingCode(house);
                }

                if (this.saveHouse) {
                    House savedHouse = (House) EasySharedPreferences.Companion.load(House.class);
                    savedHouse.setEmployeeType(house.getEmployeeType());
                    savedHouse.setEnclosureId(house.getEnclosureId());
                    savedHouse.setFullName(house.getFullName());
                    savedHouse.setSourceCode(house.getSourceCode());
                    savedHouse.setProjectId(house.getProjectId());
                    savedHouse.setProjectName(house.getProjectName());
                    savedHouse.setEnclosureCode(house.getEnclosureCode());
                    savedHouse.setProjectCode(house.getProjectCode());
                    // The event carries the new project id.
                    Bus.INSTANCE.send(new UpdateHouseEvent(house.getProjectId()));
                    savedHouse.apply();
                }

                // loadBuildingCode finishes the activity on both success and failure, so the
                // screen closes once the request completes.
                this.loadBuildingCode(house);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_select_home;
    }

    @Override
    public MVPPresenter<?>[] getModules() {
        return this.createPresenters();
    }

    public UserInfoPresenter[] createPresenters() {
        return new UserInfoPresenter[]{this.presenter};
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both flags default to false when the starting intent lacks them.
        this.firstLogin = this.getIntent().getBooleanExtra("firstLogin", false);
        this.saveHouse = this.getIntent().getBooleanExtra("isSaveHouse", false);
        ((TitleLayout) this.getCachedView(R.id.titleLayout)).setTitle("请选择房屋");
        ((TitleLayout) this.getCachedView(R.id.titleLayout)).setLeftIconClickListener(R.mipmap.ic_back1,
                (v) -> this.onLeftIconClick(v));
        this.adapter = new HouseAdapter(this);
        RecyclerViewUtils.initVerticalList((RecyclerView) this.getCachedView(R.id.recyclerView),
                this.adapter);
        HouseAdapter houseAdapter = this.adapter;
        if (houseAdapter != null) {
            houseAdapter.setOnItemClickListener((parent, view, position, id) -> this.onItemClick(parent, view, position, id));
        }

        // Called last, so the adapter and its click listener exist before the result can arrive.
        this.presenter.loadUserInfo();
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // A null userInfo writes null into every stored profile field.
        UserInfo storedInfo = EasySharedPreferences.Companion.load(
                UserInfo.class);
        storedInfo.setPersonName(userInfo == null ? null : userInfo.getPersonName());
        storedInfo.setGender(userInfo == null ? null : userInfo.getGender());
        storedInfo.setTelphone(userInfo == null ? null : userInfo.getTelphone());
        storedInfo.setFace(userInfo == null ? null : userInfo.getFace());
        storedInfo.setPersonId(userInfo == null ? null : userInfo.getPersonId());
        storedInfo.setPersonCode(userInfo == null ? null : userInfo.getPersonCode());
        storedInfo.setPhotoCheck(userInfo == null ? null : userInfo.getPhotoCheck());
        storedInfo.apply();
        EnclosureList enclosureListBean = EasySharedPreferences.Companion.load(
                EnclosureList.class);
        // The enclosure list is saved as JSON only when present, so a missing list keeps the
        // previously stored string.
        if (userInfo != null && userInfo.getEnclosureList() != null) {
            String json = JsonUtils.toJson(userInfo.getEnclosureList());
            enclosureListBean.setEnclosureListString(json);
            enclosureListBean.apply();
        }

        // houses and the adapter are updated together, which keeps click positions aligned with
        // the list.
        this.houses = userInfo != null ? userInfo.getEnclosureList() : null;
        if (adapter != null) adapter.setItems(this.houses);
    }

    private final void onLeftIconClick(View it) {
        // On first login there is no earlier screen to return to, so a house is chosen
        // automatically instead.
        if (this.firstLogin) {
            this.selectValidHouse();
        } else {
            this.finish();
        }

    }

    private final void onItemClick(AdapterView parent, View view, int position, long id) {
        List<House> houseList = this.houses;
        if (houseList == null) {
            EasyToast.Companion.getDEFAULT().show("数据获取失败");
        } else {
            // position comes from the adapter, whose items are this same list.
            House house = houseList == null ? null : houseList.get(position);
            if (house == null) {
                EasyToast.Companion.getDEFAULT().show("数据获取失败");
            } else {
                this.enterHouse(house);
            }
        }
    }

    private final void loadBuildingCode(House house) {
        // Asks the server for the building of the house's enclosure code. The result is stored as
        // buildingCode in the saved House.
        ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
        apiService.getBuildingByHouse(house.getEnclosureCode()).compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<ResultBaseBean<EnclosureInfo>>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                Log.d("devlog", "查询房屋楼栋信息报错 errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                // 房屋楼栋编码获取失败直接退出
                SelectHomeAct.this.finish();
            }

            @Override
            public void onSuccess(ResultBaseBean<EnclosureInfo> resultBaseBean) {
                EnclosureInfo data = resultBaseBean == null ? null : resultBaseBean.getData();
                if (data != null && data.getEnclosure() != null) {
                    // the result of this check is not used
                    TextUtils.isEmpty(data.getEnclosure().getSourceCode());
                }

                EnclosureHouseInfo enclosure = data == null ? null : data.getEnclosure();
                String sourceCode = enclosure == null ? null : enclosure.getSourceCode();
                Log.e("devlog", "查询房屋楼栋信息 sourceCode : " + sourceCode);
                House savedHouse = EasySharedPreferences.Companion.load(House.class);
                // The stored building code may become null when the response has no data or
                // enclosure.
                savedHouse.setBuildingCode(sourceCode);
                savedHouse.apply();
                SelectHomeAct.this.finish();
            }
        }));
    }

    @Override
    public View getCachedView(int resId) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(resId);
        if (view == null) {
            view = this.findViewById(resId);
            if (view != null) {
                cache.put(resId, view);
            }
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // The super call runs first. On first login selectValidHouse then still routes to
        // MainActivity or LoginAct.
        super.onBackPressed();
        if (this.firstLogin) {
            this.selectValidHouse();
        }

    }
}
