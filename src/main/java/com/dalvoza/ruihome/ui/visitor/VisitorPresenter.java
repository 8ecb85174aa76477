package com.dalvoza.ruihome.ui.visitor;

import b.a.q;

import com.haoge.easyandroid.easy.f_2;
import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.VisitorInfo;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;

import java.util.Objects;

import okhttp3.RequestBody;

/**
 * Visitor requests; each callback checks the view is still attached before touching it, since the
 * response can arrive after detach.
 */
public final class VisitorPresenter extends NetworkCheckPresenter<VisitorView> {
   /**
    * Does nothing without network or an attached view, so no loading indicator is shown in that
    * case.
    */
   public final void loadVisitor(long visitorId) {
      if (this.isViewAttached()) {
         if (this.isNetworkAvailable()) {
            ((VisitorView) this.getView()).showLoading();
            com.vise.b.b.a_2.f().a(ApiService.class).getVisitorRecord(visitorId).a(com.vise.b.b.d.c_2.a()).b((q) (new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) (new com.vise.b.b.b.a_2<ResultBaseBean<VisitorInfo>>() {
               @Override
               public void a(int code, String msg) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                     f_2.a.b().a(msg, new Object[0]);
                  }

               }

               @Override
               public void a(ResultBaseBean<VisitorInfo> t) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                     Objects.requireNonNull(t);
                     if (t.isSuccess()) {
                        VisitorView view = (VisitorView) VisitorPresenter.this.getView();
                        Object data = t.getData();
                        Objects.requireNonNull(data);
                        view.showVisitor((VisitorInfo) data);
                     } else {
                        ((VisitorView) VisitorPresenter.this.getView()).a("请求失败");
                     }
                  }

               }
            }))));
         }
      }
   }

   /**
    * Unlike the loaders, reports a missing network to the user instead of returning silently.
    */
   public final void submitVisitor(VisitorInfo visitor) {
      if (this.isViewAttached()) {
         if (!this.isNetworkAvailable()) {
            f_2.a.b().a("请检测网络", new Object[0]);
         } else {
            ((VisitorView) this.getView()).showLoading();
            ApiService service = (ApiService) com.vise.b.b.a_2.f().a(ApiService.class);
            // The visitor is serialized to JSON and sent as the request body.
            RequestBody body = RequestBodyUtil.getRequestBody(com.vise.b.a.a_2.a().a(visitor));
            service.updateVisitorRecord(body).a(com.vise.b.b.d.c_2.a()).b((q) (new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) (new com.vise.b.b.b.a_2<ResultBaseBean<Token>>() {
               @Override
               public void a(int code, String msg) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     if (VisitorPresenter.this.isViewAttached()) {
                        ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                     }

                     f_2.a.b().a(msg, new Object[0]);
                  }

               }

               @Override
               public void a(ResultBaseBean<Token> t) {
                  if (VisitorPresenter.this.isViewAttached()) {
                     ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                     Objects.requireNonNull(t);
                     if (t.isSuccess()) {
                        ((VisitorView) VisitorPresenter.this.getView()).showSubmitResult(true);
                     } else if (Objects.equals(t.getCode(), "WX5000")) {
                        ((VisitorView) VisitorPresenter.this.getView()).a(t.getMsg());
                     } else {
                        ((VisitorView) VisitorPresenter.this.getView()).a("请求失败");
                     }
                  }

               }
            }))));
         }
      }
   }

   /**
    * A null visitor id sends no request and shows nothing.
    */
   public final void loadRecords(Long visitorId, int page) {
      if (this.isViewAttached()) {
         if (this.isNetworkAvailable()) {
            if (visitorId != null) {
               ((VisitorView) this.getView()).showLoading();
               Object service = com.vise.b.b.a_2.f().a(ApiService.class);
               ApiService.ApiServiceDefaults.listRecords((ApiService) service, visitorId.longValue(), page, 0, 4, null).a(com.vise.b.b.d.c_2.a()).b((q) (new com.vise.b.b.j.a_2((com.vise.b.b.b.a_2) (new com.vise.b.b.b.a_2<ResultBaseBean<RecordList>>() {
                  @Override
                  public void a(int code, String msg) {
                     if (VisitorPresenter.this.isViewAttached()) {
                        ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                        f_2.a.b().a(msg, new Object[0]);
                     }

                  }

                  @Override
                  public void a(ResultBaseBean<RecordList> t) {
                     if (VisitorPresenter.this.isViewAttached()) {
                        ((VisitorView) VisitorPresenter.this.getView()).hideLoading();
                        Objects.requireNonNull(t);
                        if (t.isSuccess()) {
                           VisitorView view = (VisitorView) VisitorPresenter.this.getView();
                           Object data = t.getData();
                           Objects.requireNonNull(data);
                           view.showRecords((RecordList) data);
                        } else {
                           ((VisitorView) VisitorPresenter.this.getView()).a("请求失败");
                        }
                     }

                  }
               }))));
            }
         }
      }
   }

   public VisitorPresenter(VisitorView view) {
      super((com.haoge.easyandroid.a.c_2) view);
   }
}
