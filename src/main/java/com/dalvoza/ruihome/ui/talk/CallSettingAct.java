/*
 * Screen with two checkboxes for app calls and phone calls. Intent flags decide which of the two
 * rows are visible, and the person id and enclosure code come from stored preferences. initData
 * must run loadArguments before loadSettings, because that request needs the id and code. A user
 * toggle saves both current states. Server values arrive through setAppCallChecked and
 * setPhoneCallChecked, which raise a suppress flag so that applying them does not trigger another
 * save.
 */
package com.dalvoza.ruihome.ui.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.views.TitleLayout;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.mvp.MVPPresenter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CallSettingAct extends BaseMvpActivity implements CallSettingView {
    /**
     * Views keyed by resource id. Only views that are found get stored, so an id that is missing
     * is looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private boolean phoneCallEnabled;
    private boolean appCallEnabled;
    private Long personId;
    private String enclosureCode;
    private final CallSettingPresenter presenter = new CallSettingPresenter(this);
    // Set while the check state is applied from the server so that no save request is sent
    private boolean suppressAppCallEvent;
    private boolean suppressPhoneCallEvent;
    /**
     * saveSettings always writes both settings, so the other checkbox's current state is read and
     * sent along with the toggled value.
     */
    private static final void onAppCallToggled(final CallSettingAct activity, final CompoundButton compoundButton, final boolean isChecked) {
        if (activity.suppressAppCallEvent) {
            return;
        }
        activity.presenter.saveSettings(activity.personId, activity.enclosureCode, isChecked, ((CheckBox) activity.getCachedView(R.id.phoneCallCheck)).isChecked());
    }

    private static final void onPhoneCallToggled(final CallSettingAct activity, final CompoundButton compoundButton, final boolean isChecked) {
        if (activity.suppressPhoneCallEvent) {
            return;
        }
        activity.presenter.saveSettings(activity.personId, activity.enclosureCode, ((CheckBox) activity.getCachedView(R.id.appCallCheck)).isChecked(), isChecked);
    }

    /**
     * Without an intent, both flags stay false and initViews hides both rows.
     */
    private final void loadArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            this.phoneCallEnabled = intent.getBooleanExtra("isCallPhone", false);
            this.appCallEnabled = intent.getBooleanExtra("isCallApp", false);
        }
        // If either value is null, saveSettings sends no request, so toggles then change only the
        // checkbox.
        this.personId = EasySharedPreferences.Companion.load(UserInfo.class).getPersonId();
        this.enclosureCode = EasySharedPreferences.Companion.load(House.class).getEnclosureCode();
    }

    private final void initViews() {
        TitleLayout titleLayout = (TitleLayout) getCachedView(R.id.titleLayout);
        titleLayout.setLeftIconfinishActivity(this);
        titleLayout.setTitle("来电设置");
        RelativeLayout relativeLayout = (RelativeLayout)this.getCachedView(R.id.appCallLayout);
        if(relativeLayout != null)
            relativeLayout.setVisibility(this.appCallEnabled ? View.VISIBLE : View.GONE);
        RelativeLayout relativeLayout1 = (RelativeLayout)this.getCachedView(R.id.phoneCallLayout);
        if(relativeLayout1 != null)
            relativeLayout1.setVisibility(this.phoneCallEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Bound before loadSettings runs, so server-driven check changes already pass through the
     * suppress flags in the listeners.
     */
    private final void bindListeners() {
        ((CheckBox) getCachedView(R.id.appCallCheck)).setOnCheckedChangeListener((compoundButton, isChecked) -> CallSettingAct.onAppCallToggled(CallSettingAct.this, compoundButton, isChecked));
        ((CheckBox) getCachedView(R.id.phoneCallCheck)).setOnCheckedChangeListener((compoundButton, isChecked) -> CallSettingAct.onPhoneCallToggled(CallSettingAct.this, compoundButton, isChecked));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_call_setting;
    }

    @Override
    public MVPPresenter<?>[] getModules() {
        // Exposes the single presenter to the MVP base class; the CallSettingPresenter array is
        // accepted because Java arrays are covariant.
        return (MVPPresenter<?>[]) createPresenters();
    }

    public CallSettingPresenter[] createPresenters() {
        return new CallSettingPresenter[]{this.presenter};
    }

    @Override
    public void initData(Bundle bundle) {
        // Order matters: fields are read first, the views that depend on them are configured next,
        // listeners are attached, and only then is the server state requested.
        loadArguments();
        initViews();
        bindListeners();
        this.presenter.loadSettings(this.personId, this.enclosureCode);
    }

    @Override
    public View getCachedView(final int resId) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(Integer.valueOf(resId));
        if (view == null) {
            View view2 = findViewById(resId);
            if (view2 == null) {
                return null;
            }

            viewCache.put(Integer.valueOf(resId), view2);
            view = view2;
        }
        return view;
    }

    @Override
    public void setAppCallChecked(final boolean checked) {
        // CheckBox.setChecked invokes the change listener synchronously when the state differs, so
        // the flag must be set before the call and cleared after it.
        this.suppressAppCallEvent = true;
        ((CheckBox) getCachedView(R.id.appCallCheck)).setChecked(checked);
        this.suppressAppCallEvent = false;
    }

    @Override
    public void setPhoneCallChecked(final boolean checked) {
        this.suppressPhoneCallEvent = true;
        ((CheckBox) getCachedView(R.id.phoneCallCheck)).setChecked(checked);
        this.suppressPhoneCallEvent = false;
    }
}
