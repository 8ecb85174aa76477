/*
 * Runs the visitor requests for a VisitorView: loading one visitor, updating a visitor, inviting a
 * visitor after a repeat check, and paging through visit records. Each method acts only while a
 * view is attached and shows the loading dialog before sending. Each callback checks again that a
 * view is attached before it hides the dialog or reports anything, because the view may detach
 * during the request. Library failures show their message as a toast. Unsuccessful responses
 * mostly show a generic failure text. Without a network, loadVisitor and loadRecords do nothing,
 * while submitVisitor and addVisitor ask the user to check the network.
 */
package com.dalvoza.ruihome.ui.visitor;

import com.haoge.easyandroid.easy.EasyToast;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.VisitorAdd;
import com.dalvoza.ruihome.bean.VisitorInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.Objects;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public final class VisitorPresenter extends NetworkCheckPresenter<VisitorView> {
   /**
    * Fetches one visitor record by id and passes its data to showVisitor.
    */
   public final void loadVisitor(long visitorId) {
      if (this.isViewAttached()) {
         if (this.isNetworkAvailable()) {
            this.getView().showLoadingDialog();
            ViseHttp.RETROFIT().create(ApiService.class).getVisitorRecord(visitorId).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<VisitorInfo>>() {
               @Override
               public void onFail(int code, String msg) {
                  // The view may have detached while the request ran; without this check,
                  // getView() would be used after detach.
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     EasyToast.Companion.getDEFAULT().show(msg);
                  }

               }

               @Override
               public void onSuccess(ResultBaseBean<VisitorInfo> t) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     Objects.requireNonNull(t);
                     // An unsuccessful response shows only the generic text; the backend's own
                     // message is dropped.
                     if (t.isSuccess()) {
                        VisitorView view = VisitorPresenter.this.getView();
                        VisitorInfo data = t.getData();
                        Objects.requireNonNull(data);
                        view.showVisitor(data);
                     } else {
                        VisitorPresenter.this.getView().toastMessage("请求失败");
                     }
                  }

               }
            }));
         }
      }
   }

   /**
    * Serializes the whole VisitorInfo to a JSON body for the update. Success reports true to the
    * view. Code "WX5000" shows the backend's message, and any other unsuccessful code shows the
    * generic text.
    */
   public final void submitVisitor(VisitorInfo visitor) {
      if (this.isViewAttached()) {
         if (!this.isNetworkAvailable()) {
            EasyToast.Companion.getDEFAULT().show("请检测网络");
         } else {
            this.getView().showLoadingDialog();
            ApiService service = ViseHttp.RETROFIT().create(ApiService.class);
            RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(visitor));
            service.updateVisitorRecord(body).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<Token>>() {
               @Override
               public void onFail(int code, String msg) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     EasyToast.Companion.getDEFAULT().show(msg);
                  }

               }

               @Override
               public void onSuccess(ResultBaseBean<Token> t) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     Objects.requireNonNull(t);
                     if (t.isSuccess()) {
                        VisitorPresenter.this.getView().showSubmitResult(true);
                     } else if (Objects.equals(t.getCode(), "WX5000")) {
                        VisitorPresenter.this.getView().toastMessage(t.getMsg());
                     } else {
                        VisitorPresenter.this.getView().toastMessage("请求失败");
                     }
                  }

               }
            }));
         }
      }
   }

   /**
    * Invites a visitor: the backend's repeat check first, then the new record; a check the backend
    * refuses ends with its message and adds nothing.
    */
   public final void addVisitor(VisitorAdd visitor) {
      if (this.isViewAttached()) {
         if (!this.isNetworkAvailable()) {
            EasyToast.Companion.getDEFAULT().show("请检测网络");
         } else {
            this.getView().showLoadingDialog();
            ApiService service = ViseHttp.RETROFIT().create(ApiService.class);
            RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(visitor));
            // The request body is built before the check, so it reflects the visitor at the time
            // of the call. A successful check triggers the add request. Otherwise flatMap emits a
            // synthesized result that carries the check's code and message with no data. That way,
            // a refusal reaches onSuccess and its message is toasted. norTransformer is applied
            // once, to the combined stream.
            service.visitorRecordRepeatCheck(visitor.getTelphone(), visitor.getFromTime(), visitor.getLeaveTime(), visitor.getAcceptDepart(), 0)
                  .flatMap(check -> check.isSuccess() ? service.addVisitorRecord(body)
                        : Observable.just(new ResultBaseBean<Token>(check.getCode(), check.getMsg(), null)))
                  .compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<Token>>() {
               @Override
               public void onFail(int code, String msg) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     EasyToast.Companion.getDEFAULT().show(msg);
                  }
               }

               @Override
               public void onSuccess(ResultBaseBean<Token> t) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     VisitorPresenter.this.getView().hideLoadingDialog();
                     // Both the added record and a synthesized refusal arrive here. The refusal
                     // carries the check's code and message, so the else branch shows the
                     // backend's reason.
                     if (t.isSuccess()) {
                        VisitorPresenter.this.getView().showSubmitResult(true);
                     } else {
                        VisitorPresenter.this.getView().toastMessage(t.getMsg());
                     }
                  }
               }
            }));
         }
      }
   }

   /**
    * A null visitorId returns silently, without showing a dialog.
    */
   public final void loadRecords(Long visitorId, int page) {
      if (this.isViewAttached()) {
         if (this.isNetworkAvailable()) {
            if (visitorId != null) {
               this.getView().showLoadingDialog();
               ApiService service = ViseHttp.RETROFIT().create(ApiService.class);
               // visitorList$default is the Kotlin default-argument helper. The mask 4 sets bit 2,
               // so the third parameter takes its declared default and the 0 passed for it is
               // ignored; the visitor id and page are sent as given.
               ApiService.ApiServiceDefaults.visitorList$default(service, visitorId.longValue(), page, 0, 4, null).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<RecordList>>() {
                  @Override
                  public void onFail(int code, String msg) {
                     if (VisitorPresenter.this.isViewAttached()) {
                        VisitorPresenter.this.getView().hideLoadingDialog();
                        EasyToast.Companion.getDEFAULT().show(msg);
                     }

                  }

                  @Override
                  public void onSuccess(ResultBaseBean<RecordList> t) {
                     if (VisitorPresenter.this.isViewAttached()) {
                        VisitorPresenter.this.getView().hideLoadingDialog();
                        Objects.requireNonNull(t);
                        if (t.isSuccess()) {
                           VisitorView view = VisitorPresenter.this.getView();
                           RecordList data = t.getData();
                           Objects.requireNonNull(data);
                           view.showRecords(data);
                        } else {
                           VisitorPresenter.this.getView().toastMessage("请求失败");
                        }
                     }

                  }
               }));
            }
         }
      }
   }

   public VisitorPresenter(VisitorView view) {
      super(view);
   }
}
