/*
 * Callbacks FamilyPresenter uses to report add, edit and face-upload success to its screen.
 */
package com.dalvoza.ruihome.ui.user;

import com.haoge.easyandroid.mvp.MVPView;

public interface FamilyView extends MVPView {
    void onAddSuccess();
	void onUpdateSuccess();
	void  onFaceIdReceived(Long id);
}
