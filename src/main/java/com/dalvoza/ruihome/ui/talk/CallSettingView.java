/*
 * View side of CallSettingPresenter, which sets the two checkboxes from server values.
 */
package com.dalvoza.ruihome.ui.talk;

import com.haoge.easyandroid.mvp.MVPView;

public interface CallSettingView extends MVPView {
    void setAppCallChecked(boolean checked);
    void setPhoneCallChecked(boolean checked);
}
