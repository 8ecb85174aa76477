package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.SysSetting;

public final class UpdateListener implements org.lzh.framework.updatepluginlib.a.a_2  {

    final UpdateChecker.UpdateCallback callback;
    final boolean showToast;
    final Context context;

    UpdateListener(UpdateChecker.UpdateCallback callback, boolean showToast, Context context) {
        this.callback = callback;
        this.showToast = showToast;
        this.context = context;
    }

    @Override
    public void b(org.lzh.framework.updatepluginlib.d.b_2 update) {}

    @Override
    public void a(org.lzh.framework.updatepluginlib.d.b_2 update) {}

    @Override
    public void a(Throwable error) {}

    @Override
    public void a() {}

    @Override
    public void b() {
        SysSetting setting = com.haoge.easyandroid.easy.e_2.a.a(SysSetting.class);
        setting.setIgnoreVersionName(UpdateChecker.INSTANCE.getLatestVersionName());
        setting.apply();
        com.haoge.easyandroid.easy.c_2.a.a().b("不更新>>>", new Object[0]);
        UpdateChecker.UpdateCallback callback = this.callback;
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void c() {
        if (this.showToast) {
            Toast.makeText(this.context, this.context.getString(R.string.update_new_vision_hint), Toast.LENGTH_LONG).show();
        }
        UpdateChecker.UpdateCallback callback = this.callback;
        if (callback != null) {
            callback.onFinish();
        }
    }

}
