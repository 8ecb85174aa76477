/*
 * Shows a confirm dialog about Bluetooth and location access as soon as the activity initializes
 * its data. The activity then finishes with a result telling the caller whether those permissions
 * are now held. The dialog is built once, in the constructor. After the permission request
 * returns, the activity checks the four permissions itself and returns result code 1 with the int
 * extra "SHOW" set to 1 or 0.
 */
package com.dalvoza.ruihome.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvoza.ruihome.base.BaseDialogFragment;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.utils.permission.ConfirmDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import pub.devrel.easypermissions.EasyPermissions;

public final class GlobalDialogActivity extends BaseMvpActivity {
    private final ConfirmDialog dialog;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public GlobalDialogActivity() {
        super();
        this.dialog = new ConfirmDialog.Builder().setTitle("温馨提示").setConfirmButton("下一步", com.dalvoza.ruihome.R.color.color_0095FF).setCancelButton("取消", com.dalvoza.ruihome.R.color.color_050505).setMessage("APP需要访问您的蓝牙和位置，以便您能正常使用蓝牙开门服务").setOnClickListener(new BaseDialogFragment.DialogItemClickListener() {
            public void onDialogItemClick(String tag, Intent data) {
                // Only the "dialogConfirm" tag starts the permission request. Every other tag,
                // such as the cancel button's, finishes the activity without setting a result.
                if (Objects.equals(tag, "dialogConfirm")) {
                    requestPermissions();
                } else {
                    finish();
                }

            }
        }).build();
    }

    /**
     * 检测权限情况，进行权限申请
     */
    private final void requestPermissions() {
        // This array lists the same four permissions as hasPermissions. The outcome is judged by
        // hasPermissions, not by the callback's boolean, so the two lists must stay in step.
        com.haoge.easyandroid.easy.EasyPermissions.Companion.create(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}).callback(new Function1() {
            public Object invoke(Object result) {
                // The library delivers a Boolean, which is unboxed here; onPermissionResult does
                // not use it.
                this.onPermissionResult(((Boolean)result).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onPermissionResult(boolean it) {
                Intent intent = new Intent();
                if (hasPermissions()) {
                    intent.putExtra("SHOW", 1);
                } else {
                    intent.putExtra("SHOW", 0);
                }

                // Result code 1 is set both when the permissions are granted and when they are
                // not, so the caller tells the cases apart only by the SHOW extra.
                GlobalDialogActivity.this.setResult(1, intent);
                GlobalDialogActivity.this.finish();
            }
        }).request(this);
    }

    private final boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
    }

    @Override
    public int getLayoutId() {
        return com.dalvoza.ruihome.R.layout.activity_global_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The dialog is shown under an empty fragment tag.
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Looks up a view by id once and then keeps it in viewCache. An id that finds no view is not
     * cached, so findViewById runs again on each later call for that id.
     */
    @Override
    public View getCachedView(int id) {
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

}
