/*
 * Shows the saved current house's project and full name above a list of its family members, and
 * lets a row be opened for editing or deleted. Each lazy resume recreates the adapter, wires the
 * row listener and reloads the list through lazyLoadData. A delete is sent as an update of the
 * member with its deleted flag set to 1, and the progress dialog stays up while the request runs.
 * A request that completes triggers another reload. Views are found through findViewCached, whose
 * cache is emptied when the view is destroyed.
 */
package com.dalvoza.ruihome.ui.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseLazyFragment;
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils;
import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.RequestBodyUtil;
import com.haoge.easyandroid.ExtensionsKt;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import okhttp3.RequestBody;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Tab showing the current house and its family members.
 */
public final class CurrentHouseFragment extends BaseLazyFragment {
	/**
	 * Replaced on every onLazyResume; lazyLoadData fills whichever instance is current, and the
	 * row listener reads it through getAdapter.
	 */
	private FUserAdapter adapter;

	private ProgressDialog progressDialog;

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
    }
	@Override
	protected void lazyLoadData() {
		// Lists the family of the saved current house into the adapter of the moment.
		new FamilyCountFetcher().fetchFamilies(EasySharedPreferences.Companion.load(House.class))
			.subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<ArrayList<AddFamily>>>() {
				@Override public void onFail(int code, String message) {
					EasyToast.Companion.getDEFAULT().show(message);
				}

				@Override public void onSuccess(ResultBaseBean<ArrayList<AddFamily>> bean) {
					// A response that reports failure, or one arriving before a resume has created
					// an adapter, leaves the list as it is.
					if (bean.isSuccess() && adapter != null) adapter.setItems(bean.getData());
				}
			}));
	}

	@Override
	protected void onLazyResume() {
		// The dialog is created once, so one shown for a delete in flight is the one it dismisses.
		if (progressDialog == null) progressDialog = new ProgressDialog(getActivity());
		if (progressDialog != null) {
			progressDialog.setMessage("加载中...");
		}
		adapter = new FUserAdapter(getActivity(), null);
		// Sets up the list vertically with the fresh adapter; the header texts below read the
		// house saved in shared preferences at this resume.
		RecyclerViewUtils.initVerticalList((RecyclerView) findViewCached(R.id.recyclerView), adapter);
		((TextView) findViewCached(R.id.projectNameText)).setText(EasySharedPreferences.Companion.load(House.class).getProjectName());
		((TextView) findViewCached(R.id.fullNameText)).setText(EasySharedPreferences.Companion.load(House.class).getFullName());
		if (adapter != null) {
			adapter.setListener(new FamilyItemListener() {
				@Override
				public void onItemClick(int position) {

					FUserAdapter familyAdapter = CurrentHouseFragment.this.getAdapter();
					AddFamily main = (familyAdapter == null ? null : familyAdapter.getItem(position));
					// Clears the delete flag so the member handed on as the "main" extra is not
					// marked deleted; the success handlers treat only a flag of 1 as a delete.
					main.setDeleted(0);
					AnkoInternals.internalStartActivity(CurrentHouseFragment.this.requireActivity(), AddFamilyMembersAct.class, new Pair[]{
						TuplesKt.to("main", main)
					});
				}

				@Override
				public void onItemDelete(int position) {
					FUserAdapter familyAdapter = CurrentHouseFragment.this.getAdapter();
					AddFamily bean = (familyAdapter == null ? null : familyAdapter.getItem(position));
					// Marks the member deleted; deletion goes through the same update endpoint,
					// and this flag tells the callback which message to log.
					bean.setDeleted(1);
					deleteFamily(bean);
				}
			});
		}
		// The adapter above is new and empty, so the list is loaded again (after an add or edit too).
		lazyLoadData();
	}

	public final FUserAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Shows the dialog, posts the member as JSON to updateFamily and hands the result to
	 * DeleteFamilyCallback. doOnComplete reloads the list only when the request completes without
	 * error, while doFinally dismisses the dialog after success, error or disposal.
	 */
	public final void deleteFamily(AddFamily family){
		if (progressDialog != null) {
			ExtensionsKt.safeShow(progressDialog);
		}
		ApiService apiService = ViseHttp.RETROFIT().create(ApiService.class);
		RequestBody body = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(family));
		apiService
			.updateFamily(body)
			.compose(ApiTransformer.norTransformer())
			.doOnComplete(this::lazyLoadData)
			.doFinally(() -> dismissProgress(this))
			.subscribe(new ApiCallbackSubscriber<ResultBaseBean<String>>(new DeleteFamilyCallback(family)));
	}

	/**
	 * Static helper called from the doFinally action; a null dialog is skipped.
	 */
	private static final void dismissProgress(CurrentHouseFragment fragment) {
		if (fragment.progressDialog != null) {
			ExtensionsKt.safeDismiss(fragment.progressDialog);
		}
	}



	@Override protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fargment_current_house, null);
	}


	public Map<Integer,View> viewCache = new LinkedHashMap<Integer, View>();
	public void clearViewCache() {
	this.viewCache.clear();
}

	/**
	 * Returns the cached view, else looks it up in the fragment's root view. A miss (no root yet,
	 * or an unknown id) returns null and is not cached, so a later call tries again.
	 */
	public View findViewCached(int resourceId) {
		Map<Integer, View> cache = this.viewCache;
		View view = cache.get(resourceId);
		if (view == null) {
			View root = this.getView();
			view = (root == null ? null : root.findViewById(resourceId));
			if (view != null) {
				cache.put(resourceId, view);
			}
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops views of the destroyed hierarchy so a recreated view is looked up afresh instead
		// of being served stale entries.
		this.clearViewCache();
	}

}
