/*
 * Reports the result of an update-family request for the given member. A failure is shown as a
 * toast. A successful response is logged as an edit or a delete depending on the member's deleted
 * flag.
 */
package com.dalvoza.ruihome.ui.user;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.callback.ACallback;

/**
 * Shows the result of deleting or editing a family member.
 */
public final class DeleteFamilyCallback extends ACallback<ResultBaseBean<String>> {
	final AddFamily family;

	DeleteFamilyCallback(AddFamily family) {
		super();
		this.family = family;
	}

	@Override
	public void onFail(int code, String message) {
		EasyToast.Companion.getDEFAULT()
			.show(message);
	}

	@Override
	public void onSuccess(ResultBaseBean<String> bean) {
		if (bean.isSuccess()) {
			// A null flag counts as an edit; only 1 counts as a delete.
			if (family.isDeleted() == null || family.isDeleted() != 1) {
				EasyLog.Companion.getDEFAULT()
					.e("修改成功");
			}
			else {
				EasyLog.Companion.getDEFAULT()
					.e("删除成功");
			}
		}
	}
}
