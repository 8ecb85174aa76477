package com.dalvoza.ruihome.ui.talk;

/**
 * View that applies server call-setting state to the two checkboxes.
 */
public interface CallSettingView extends com.haoge.easyandroid.a.c_2 {
    void setAppCallChecked(boolean checked);
    void setPhoneCallChecked(boolean checked);
}
