/*
 * Presenter that loads a user's enclosures under a parent enclosure and shows them in a
 * CallOtherView. If no children come back and a fallback enclosure is given, it asks the project
 * endpoint for the enclosures of a step and dials the one at selectedPosition when its canCall
 * flag is 1. Each request shows the loading dialog first, and each callback returns at once if the
 * view has gone, otherwise hiding that dialog. scheduleRefresh separately asks the view to redraw
 * its list after a short delay on the main thread.
 */
package com.dalvoza.ruihome.ui.talk;

import android.os.Handler;
import android.os.Looper;

import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import com.dalvoza.ruihome.base.NetworkCheckPresenter;
import com.dalvoza.ruihome.bean.Enclosure;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class CallHelper extends NetworkCheckPresenter<CallOtherView> {
    /**
     * Bound to the main looper, so the delayed refresh always runs on the UI thread whichever
     * thread calls scheduleRefresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public CallHelper(CallOtherView view) {
        super(view);
    }

    /**
     * Target of scheduleRefresh's delayed post; the attach check matters because the view can
     * detach during the 200 ms wait.
     */
    private static final void refreshIfAttached(final CallHelper presenter) {
        if (presenter.isViewAttached()) {
            presenter.getView().refreshList();
        }
    }

    /**
     * A selectedPosition of -1 means no selection is pushed to the view. one is only tested for
     * null, to decide whether the empty-result fallback to callProject runs.
     */
    public final void loadEnclosures(final long userId, final long enclosureParentId, final long step, final int selectedPosition, final Enclosure one) {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
        // Uses ViseHttp's default Retrofit base URL, whereas callProject sets the base URL from
        // AppConfig.
        final ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
        ApiService.ApiServiceDefaults.getListByPerson$default(apiService, userId, enclosureParentId, 0, 4, null).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ArrayList<Enclosure>>>() {
            @Override
            public void onFail(int code, final String msg) {
                if(!CallHelper.this.isViewAttached())
                    return;
                CallHelper.this.getView().hideLoadingDialog();
                // A null or empty message only hides the dialog, with no toast.
                if(msg != null && msg.length() != 0) {
                    CallOtherView view = CallHelper.this.getView();
                    view.toastMessage(msg);
                }
            }

            @Override
            public void onSuccess(ResultBaseBean<ArrayList<Enclosure>> t) {
                if(!CallHelper.this.isViewAttached())
                    return;
                CallHelper.this.getView().hideLoadingDialog();
                // size stays null when the response or its data is null, which sends control to
                // the fallback or empty-data branch below.
                Integer size = null;
                if(t != null) {
                    ArrayList<Enclosure> enclosures = t.getData();
                    if(enclosures != null)
                        size = enclosures.size();
                }
                // For example, 3 children and selectedPosition 1 give setSelectedPosition(1) and
                // then showEnclosures with all 3.
                if(size != null && size.intValue() > 0) {
                    if(selectedPosition != -1)
                        CallHelper.this.getView().setSelectedPosition(selectedPosition);
                    CallHelper.this.getView().showEnclosures(t.getData());
                } else if(one != null) {
                    // No child enclosures: fall back to the project's enclosures for this step
                    final String projectCode = EasySharedPreferences.Companion.load(House.class).getProjectCode();
                    // The fallback shows its own loading dialog. The project code comes from the
                    // House stored in shared preferences.
                    CallHelper.this.callProject(projectCode, step, selectedPosition);
                } else {
                    CallHelper.this.getView().toastMessage("暂无数据");
                }
            }
        }));
    }
    /**
     * Fetches the enclosures of a project step and acts only on the index equal to
     * selectedPosition. For 5 results and selectedPosition 2, only element 2 is checked. A
     * position of -1 or one past the end matches no index, so nothing is dialled and no message
     * appears.
     */
    public final void callProject(final String projectCode, final long step, final int selectedPosition) {
        if(isViewAttached())
            getView().showLoadingDialog();
        ViseHttp.RETROFIT().baseUrl(AppConfig.INSTANCE.getUclinkUrl()).create(ApiService.class).listRxEnclosuresByStep(projectCode, step).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ArrayList<Enclosure>>>() {
                    @Override
                    public void onFail(int code, String s) {
                        if(!CallHelper.this.isViewAttached())
                            return;
                        CallHelper.this.getView().hideLoadingDialog();
                        // Unlike loadEnclosures' failure path, an empty message is still toasted
                        // here; only null is skipped.
                        if(s != null)
                            CallHelper.this.getView().toastMessage(s);
                    }

                    @Override
                    public void onSuccess(ResultBaseBean<ArrayList<Enclosure>> result) {
                        if(!CallHelper.this.isViewAttached())
                            return;
                        CallHelper.this.getView().hideLoadingDialog();
                        int count = 0;
                        Integer size = null;
                        if(result != null) {
                            ArrayList<Enclosure> enclosures = result.getData();
                            if(enclosures != null)
                                size = enclosures.size();
                        }
                        if (size != null) {
                            count = size.intValue();
                            for(int i = 0; i < count; ++i) {
                                if(i == selectedPosition) {
                                    ArrayList<Enclosure> enclosures;
                                    if(result == null)
                                        enclosures = null;
                                    else
                                        enclosures = result.getData();
                                    Integer canCall = enclosures.get(i).getCanCall();
                                    // A canCall of 1 dials the SIP code with the link name's
                                    // dashes turned into spaces, so "A-1" is shown as "A 1". A
                                    // null value or any other value falls to the toast.
                                    if(canCall != null && canCall.intValue() == 1) {
                                        CallOtherView view = getView();
                                        ArrayList<Enclosure> enclosures1;
                                        if(result == null)
                                            enclosures1 = null;
                                        else
                                            enclosures1 = result.getData();
                                        String sipCode = enclosures1.get(i).getSipCode();
                                        ArrayList<Enclosure> enclosures2;
                                        if(result == null)
                                            enclosures2 = null;
                                        else
                                            enclosures2 = result.getData();
                                        view.makeCall(sipCode, StringsKt.replace(enclosures2.get(i).getLinkName(), '-', ' ', false));
                                    } else {
                                        // This message goes through EasyToast directly, not
                                        // through the view's toastMessage.
                                        EasyToast.Companion.getDEFAULT().show("该围合地址无法拨号，请联系管理员");
                                    }
                                }
                            }
                        }
                    }
                }));
    }
    /**
     * Each call posts a separate refresh 200 ms later, so two quick calls give two refreshes.
     */
    public final void scheduleRefresh() {
        handler.postDelayed(() -> CallHelper.refreshIfAttached(this), 200L);
    }
}
