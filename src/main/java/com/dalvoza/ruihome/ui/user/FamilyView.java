package com.dalvoza.ruihome.ui.user;

public interface FamilyView extends com.haoge.easyandroid.a.c_2 {
    void onAddSuccess();
	void onUpdateSuccess();
	/**
	 * Receives the face id parsed as a number from the upload response.
	 */
	void  onFaceIdReceived(Long id);
}
