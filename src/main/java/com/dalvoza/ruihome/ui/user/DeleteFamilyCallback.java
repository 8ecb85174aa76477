package com.dalvoza.ruihome.ui.user;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.ResultBaseBean;

/**
 * Shows the result of deleting or editing a family member.
 */
public final class DeleteFamilyCallback extends com.vise.b.b.b.a_2<ResultBaseBean<String>> {
	/**
	 * Read only to choose which success message to show.
	 */
	final AddFamily family;

	DeleteFamilyCallback(AddFamily family) {
		super();
		this.family = family;
	}

	@Override
	public void a(int code, String message) {
		com.haoge.easyandroid.easy.f_2.a.b()
			.a(message, new Object[0]);
	}

	@Override
	public void a(ResultBaseBean<String> bean) {
		// An unsuccessful body shows no message.
		if (bean.isSuccess()) {
			// Same rule as the presenter: only isDeleted equal to 1 counts as a delete.
			if (family.isDeleted() == null || family.isDeleted() != 1) {
				com.haoge.easyandroid.easy.c_2.a.a()
					.c("修改成功", new Object[0]);
			}
			else {
				com.haoge.easyandroid.easy.c_2.a.a()
					.c("删除成功", new Object[0]);
			}
		}
	};
}
