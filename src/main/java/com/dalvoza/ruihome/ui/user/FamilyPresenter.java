package com.dalvoza.ruihome.ui.user;

import b.a.q;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.FaceId;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UploadImage;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.RequestBody;

/**
 * Adds, edits and deletes family members and uploads face photos.
 */
public final class FamilyPresenter extends NetworkCheckPresenter<FamilyView> {

	/**
	 * FamilyView extends the base view type, so the cast to it always holds.
	 */
	public FamilyPresenter(FamilyView view) {
		super((com.haoge.easyandroid.a.c_2) view);
	}

	public final void addFamily(AddFamily family){
		// With no attached view, nothing is sent and nothing is shown.
		if (!isViewAttached()) return;
		// When offline, only a toast is shown and no request is made.
		if (isNetworkAvailable()) {
			getView().p_();
			ApiService apiService = com.vise.b.b.a_2.f().a(ApiService.class);
			RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a().a(family));
			apiService.addFamily(body)
				.a(com.vise.b.b.d.c_2.a())
				.b((q) new com.vise.b.b.j.a_2<ResultBaseBean<String>>(new com
							   .vise.b.b.b.a_2<ResultBaseBean<String>>() {
					@Override public void a(int code, String message) {
						// The response can arrive after the view detaches, so the view is checked
						// before use.
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.q_();
							com.haoge.easyandroid.easy.f_2.a.b()
								.a(message, new Object[0]);
						}

					}

					@Override public void a(ResultBaseBean<String> bean) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.q_();
							// Any body whose isSuccess is false gets the same generic failure
							// toast.
							if (bean.isSuccess()) {
								com.haoge.easyandroid.easy.c_2.a.a()
									.c("添加成功", new Object[0]);
								FamilyPresenter.this.getView()
									.onAddSuccess();
							}
							else {
								com.haoge.easyandroid.easy.f_2.a.b()
									.a("请求失败", new Object[0]);
							}
						}
					}
				}));
		}
		else {
			com.haoge.easyandroid.easy.f_2.a.b()
				.a("网络异常", new Object[0]);
		}
	}

	/**
	 * Unlike addFamily and updateFamily, this sends even with no attached view and skips the
	 * network check.
	 */
	public final void uploadFace(UploadImage face) {
		if (isViewAttached()) {
			getView().p_();
		}
		ApiService apiService = com.vise.b.b.a_2.f().a(ApiService.class);
		RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a().a(face));
		apiService.addFace(body).a(com.vise.b.b.d.c_2.a())
			.b((q) new com.vise.b.b.j.a_2<ResultBaseBean<FaceId>>(new com.vise.b.b.b.a_2<ResultBaseBean<FaceId>>() {
				@Override public void a(int code, String message) {
					if (FamilyPresenter.this.isViewAttached()) {
						FamilyPresenter.this.getView()
							.q_();
						if (message != null) {
							FamilyPresenter.this.getView()
								.a(message);
						}
					}

				}

				@Override public void a(ResultBaseBean<FaceId> bean) {
					if (FamilyPresenter.this.isViewAttached()) {
						FamilyPresenter.this.getView()
							.q_();
						// Success is judged by the exact message text, not by isSuccess.
						if (Intrinsics.areEqual((Object) bean.getMsg(), (Object)"成功")) {
							FamilyPresenter.this.getView().a("上传成功") ;
							// parseLong throws if the face id is null or not numeric.
							FamilyPresenter.this.getView().onFaceIdReceived(Long.parseLong(bean.getData().getFaceId()));
						}
						else {
							FamilyPresenter.this.getView().a("未检测到人脸，请重新上传");
						}
					}
				}
			}));
	}

	public final void updateFamily(AddFamily family) {
		if (!isViewAttached()) return;
		if (isNetworkAvailable()) {
			getView().p_();
			ApiService apiService = com.vise.b.b.a_2.f().a(ApiService.class);
			RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a().a(family));
			apiService.updateFamily(body)
				.a(com.vise.b.b.d.c_2.a())
				.b((q) new com.vise.b.b.j.a_2<ResultBaseBean<String>>(new com
							   .vise.b.b.b.a_2<ResultBaseBean<String>>() {
					@Override public void a(int code, String message) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.q_();
							com.haoge.easyandroid.easy.f_2.a.b()
								.a(message, new Object[0]);
						}

					}

					@Override public void a(ResultBaseBean<String> bean) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.q_();
							if (bean.isSuccess()) {
								// isDeleted equal to 1 marks a delete. Null or any other value
								// counts as an edit, and only an edit calls back to the view.
								if (family.isDeleted() == null || family.isDeleted() != 1) {
									com.haoge.easyandroid.easy.c_2.a.a().c("修改成功", new Object[0]);
									FamilyPresenter.this.getView().onUpdateSuccess();
								}
								else {
									com.haoge.easyandroid.easy.c_2.a.a().c("删除成功", new Object[0]);

								}

							}
							else {
								com.haoge.easyandroid.easy.f_2.a.b()
									    .a("请求失败", new Object[0]);
							}
						}
					}
				}));
		}
		else {
			com.haoge.easyandroid.easy.f_2.a.b()
				    .a("请检查网络", new Object[0]);
		}
	}

}
