/*
 * Receives the update check's outcome and calls the caller's finish callback only when no update
 * exists or the user cancels. The start, error, ignore and has-update events do nothing here. On
 * cancel, the latest parsed version name is saved as ignored, which isNewVersion then checks.
 */
package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.SysSetting;
import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.model.Update;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasySharedPreferences;

public final class UpdateListener implements CheckCallback  {

    final UpdateChecker.UpdateCallback callback;
    final boolean showToast;
    final Context context;

    UpdateListener(UpdateChecker.UpdateCallback callback, boolean showToast, Context context) {
        this.callback = callback;
        this.showToast = showToast;
        this.context = context;
    }

    @Override
    public void onCheckIgnore(Update update) {}

    @Override
    public void hasUpdate(Update update) {}

    @Override
    public void onCheckError(Throwable error) {}

    @Override
    public void onCheckStart() {}

    @Override
    public void onUserCancel() {
        SysSetting setting = EasySharedPreferences.Companion.load(SysSetting.class);
        // Saves whatever UpdateJsonParser last stored, so this relies on that parse having
        // happened during this check.
        setting.setIgnoreVersionName(UpdateChecker.INSTANCE.getLatestVersionName());
        setting.apply();
        EasyLog.Companion.getDEFAULT().i("不更新>>>");
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    @Override
    public void noUpdate() {
        // The toast appears only for checks started with showToast, and the callback runs either
        // way.
        if (this.showToast) {
            Toast.makeText(this.context, this.context.getString(R.string.update_new_vision_hint), Toast.LENGTH_LONG).show();
        }
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

}
