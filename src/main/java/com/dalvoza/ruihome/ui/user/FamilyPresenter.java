/*
 * Sends family-member requests for the attached FamilyView. Each method serialises its bean to
 * JSON with Gson, posts it through the Retrofit ApiService and passes the response through
 * norTransformer. Callbacks first check that the view is still attached, then hide the loading
 * dialog and report back through the view. addFamily and updateFamily do nothing without an
 * attached view, and only toast when the network is unavailable. uploadFace sends its request in
 * either case and shows the dialog only when a view is attached.
 */
package com.dalvoza.ruihome.ui.user;

import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasyToast;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.FaceId;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UploadImage;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.Objects;

import okhttp3.RequestBody;

/**
 * Adds, edits and deletes family members and uploads face photos.
 */
public final class FamilyPresenter extends NetworkCheckPresenter<FamilyView> {

	public FamilyPresenter(FamilyView view) {
		super(view);
	}

	public final void addFamily(AddFamily family){
		if (!isViewAttached()) return;
		if (isNetworkAvailable()) {
			getView().showLoadingDialog();
			ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
			RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(family));
			apiService.addFamily(body)
				.compose(ApiTransformer.norTransformer())
				.subscribe(new ApiCallbackSubscriber<ResultBaseBean<String>>(new ACallback<ResultBaseBean<String>>() {
					@Override public void onFail(int code, String message) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.hideLoadingDialog();
							EasyToast.Companion.getDEFAULT()
								.show(message);
						}

					}

					@Override public void onSuccess(ResultBaseBean<String> bean) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.hideLoadingDialog();
							// A response that arrives but reports failure gets a generic toast
							// rather than the server message; onAddSuccess is called only for a
							// successful one.
							if (bean.isSuccess()) {
								EasyLog.Companion.getDEFAULT()
									.e("添加成功");
								FamilyPresenter.this.getView()
									.onAddSuccess();
							}
							else {
								EasyToast.Companion.getDEFAULT()
									.show("请求失败");
							}
						}
					}
				}));
		}
		else {
			EasyToast.Companion.getDEFAULT()
				.show("网络异常");
		}
	}

	public final void uploadFace(UploadImage face) {
		if (isViewAttached()) {
			getView().showLoadingDialog();
		}
		ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
		RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(face));
		apiService.addFace(body).compose(ApiTransformer.norTransformer())
			.subscribe(new ApiCallbackSubscriber<ResultBaseBean<FaceId>>(new ACallback<ResultBaseBean<FaceId>>() {
				@Override public void onFail(int code, String message) {
					if (FamilyPresenter.this.isViewAttached()) {
						FamilyPresenter.this.getView()
							.hideLoadingDialog();
						// A null failure message hides the dialog without any toast.
						if (message != null) {
							FamilyPresenter.this.getView()
								.toastMessage(message);
						}
					}

				}

				@Override public void onSuccess(ResultBaseBean<FaceId> bean) {
					if (FamilyPresenter.this.isViewAttached()) {
						FamilyPresenter.this.getView()
							.hideLoadingDialog();
						// Success here is judged by the response message equalling the literal,
						// not by isSuccess; any other message is reported to the user as no face
						// detected.
						if (Objects.equals(bean.getMsg(), "成功")) {
							FamilyPresenter.this.getView().toastMessage("上传成功") ;
							// The face id arrives as a string and is converted with
							// Long.parseLong, so a non-numeric id throws NumberFormatException at
							// this point.
							FamilyPresenter.this.getView().onFaceIdReceived(Long.parseLong(bean.getData().getFaceId()));
						}
						else {
							FamilyPresenter.this.getView().toastMessage("未检测到人脸，请重新上传");
						}
					}
				}
			}));
	}

	public final void updateFamily(AddFamily family) {
		if (!isViewAttached()) return;
		if (isNetworkAvailable()) {
			getView().showLoadingDialog();
			ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
			RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(family));
			apiService.updateFamily(body)
				.compose(ApiTransformer.norTransformer())
				.subscribe(new ApiCallbackSubscriber<ResultBaseBean<String>>(new ACallback<ResultBaseBean<String>>() {
					@Override public void onFail(int code, String message) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.hideLoadingDialog();
							EasyToast.Companion.getDEFAULT()
								.show(message);
						}

					}

					@Override public void onSuccess(ResultBaseBean<String> bean) {
						if (FamilyPresenter.this.isViewAttached()) {
							FamilyPresenter.this.getView()
								.hideLoadingDialog();
							if (bean.isSuccess()) {
								// The same endpoint serves edits and deletes. With a null or non-1
								// flag the view is told onUpdateSuccess, while a delete (flag 1)
								// is only logged and the view gets no callback.
								if (family.isDeleted() == null || family.isDeleted() != 1) {
									EasyLog.Companion.getDEFAULT().e("修改成功");
									FamilyPresenter.this.getView().onUpdateSuccess();
								}
								else {
									EasyLog.Companion.getDEFAULT().e("删除成功");

								}

							}
							else {
								EasyToast.Companion.getDEFAULT()
									    .show("请求失败");
							}
						}
					}
				}));
		}
		else {
			// Without a network no request is sent and no loading dialog is shown.
			EasyToast.Companion.getDEFAULT()
				    .show("请检查网络");
		}
	}

}
