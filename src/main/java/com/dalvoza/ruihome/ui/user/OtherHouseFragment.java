/*
 * Lists the user's houses along with their family-member counts. On lazy resume it creates the
 * adapter over the list view, then fetches the user info, whose enclosure list becomes the rows.
 * For a non-empty list, countFamilies sends one request per house and gathers the counts in a
 * shared map. When all requests complete, the counts go to the adapter and are also written into
 * the house list cached in preferences. onResume and onVisibleToUser redraw the counts from that
 * cache, so counts from an earlier pass show right away. Tapping a row opens the house picker for
 * a result.
 */
package com.dalvoza.ruihome.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Ref;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseLazyFragment;
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils;
import com.dalvoza.ruihome.bean.EnclosureList;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.ui.login.SelectHomeAct;
import com.dalvoza.ruihome.utils.ApiService;
import com.dalvoza.ruihome.utils.AppConfig;
import com.dalvoza.ruihome.utils.JsonUtils;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class OtherHouseFragment extends BaseLazyFragment {
   private HouseAdapter adapter;
   /**
    * Maps a view id to its looked-up view. onDestroyView clears it so that views from a destroyed
    * layout are not handed out again.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   /**
    * The initial row list given to the adapter before the fetch; nothing here adds to it.
    */
   private ArrayList<House> houses = new ArrayList<>();

   // A tap asks for the house to add a family member to; MyhouseAct.onActivityResult takes the pick.
   private static final void onItemClick(AdapterView parent, View view, int position, long id) {
      ((Activity) view.getContext()).startActivityForResult(new Intent(view.getContext(), SelectHomeAct.class), AppConfig.INSTANCE.getPermissionRequestCode());
   }

   /**
    * Runs on the main thread once every house's request has completed. It hands the count map to
    * the adapter, then rewrites the cached house list: each cached house takes its count, or 0
    * when the map has no entry. For example, counts {12→3} with cached houses 12 and 15 store 3
    * and 0. The list is parsed from JSON, updated, serialized back and saved with apply.
    */
   private static final void applyFamilyCounts(OtherHouseFragment fragment, Ref.ObjectRef<HashMap<Long, Integer>> mNumMap) {
      HouseAdapter houseAdapter = fragment.adapter;
      if (houseAdapter != null) {
         houseAdapter.setFamilyCountMap(mNumMap.element);
      }

      String enclosureListString = EasySharedPreferences.Companion.load(EnclosureList.class).getEnclosureListString();
      if (enclosureListString != null) {
         List<House> list = JsonUtils.fromJsonList(enclosureListString, House[].class);
         for (House house : list) {
            Integer familyNum = mNumMap.element.get(house.getEnclosureId());
            if (familyNum == null) {
               familyNum = 0;
            }
            house.setFamilyNum(familyNum);
         }

         // A fresh preferences object is loaded to write through; the string above was read from
         // an earlier load.
         EnclosureList enclosureList = EasySharedPreferences.Companion.load(EnclosureList.class);
         enclosureList.setEnclosureListString(GsonUtil.gson().toJson(list));
         enclosureList.apply();
      }

   }

   // Requests the family count of every house, then shows the counts and stores them in the cached house list.
   private final void countFamilies(ArrayList<House> houseList) {
      // The holder lets the callback swap the map on failure, while the completion action reads
      // element only when it runs, so it picks up whichever map is current then.
      final Ref.ObjectRef<HashMap<Long, Integer>> mNumMap = new Ref.ObjectRef<>();
      mNumMap.element = new HashMap<>();
      // observeOn(io) before flatMap moves the per-house mapping onto the io scheduler. The second
      // observeOn puts the callback and doOnComplete on the main thread, because both touch views.
      // doOnComplete runs before the subscriber sees completion.
      Observable.fromIterable(houseList).observeOn(Schedulers.io()).flatMap(new FamilyCountFetcher()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
         OtherHouseFragment.applyFamilyCounts(this, mNumMap);
      }).subscribe(new ApiCallbackSubscriber(new FamilyCountCallback(mNumMap)));
   }

   /**
    * Rebuilds the id→count map from the cached house list, skipping houses that have no id. With
    * no cache the map is empty, so every row shows "0人" rather than a blank.
    */
   private final HashMap<Long, Integer> buildFamilyCountMap() {
      HashMap<Long, Integer> map = new HashMap<>();
      String enclosureListString = EasySharedPreferences.Companion.load(EnclosureList.class).getEnclosureListString();
      if (enclosureListString != null) {
         for (House house : JsonUtils.fromJsonList(enclosureListString, House[].class)) {
            Long enclosureId = house.getEnclosureId();
            if (enclosureId == null) {
               continue;
            }
            long id = enclosureId.longValue();
            map.put(id, house.getFamilyNum());
         }
      }

      return map;
   }

   /**
    * Loads the user info and takes its enclosure list as the rows. Counting starts only for a
    * non-empty list. A response that is not a success, or that has no list, changes nothing and
    * shows nothing.
    */
   private final void fetchHouseList() {
      ViseHttp.RETROFIT().create(ApiService.class).getUserInfo().compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<UserInfo>>() {
         @Override
         public void onFail(int code, String msg) {
            EasyToast.Companion.getDEFAULT().show(msg);
         }

         @Override
         public void onSuccess(ResultBaseBean<UserInfo> t) {
            // A null response throws inside the callback instead of being reported as a failure.
            Objects.requireNonNull(t);
            if (t.isSuccess()) {
               ArrayList<House> enclosureList = t.getData().getEnclosureList();
               if (enclosureList != null) {
                  OtherHouseFragment fragment = OtherHouseFragment.this;
                  HouseAdapter houseAdapter = fragment.getAdapter();
                  if (houseAdapter != null) {
                     houseAdapter.setItems(enclosureList);
                  }

                  if (enclosureList.size() > 0) {
                     fragment.countFamilies(enclosureList);
                  }
               }
            }

         }
      }));
   }

   @Override
   public void onResume() {
      super.onResume();
      HouseAdapter houseAdapter = this.adapter;
      if (houseAdapter != null) {
         houseAdapter.setFamilyCountMap(this.buildFamilyCountMap());
      }

   }

   @Override
   protected void onVisibleToUser() {
      super.onVisibleToUser();
      HouseAdapter houseAdapter = this.adapter;
      if (houseAdapter != null) {
         houseAdapter.setFamilyCountMap(this.buildFamilyCountMap());
      }

   }

   @Override
   protected void lazyLoadData() {
   }

   @Override
   protected void onLazyResume() {
      // Each call creates a new adapter with a null count map, so counts stay blank until
      // onResume, onVisibleToUser or the count pass supplies a map.
      FragmentActivity activity = this.getActivity();
      Objects.requireNonNull(activity);
      this.adapter = new HouseAdapter(activity, null);
      // findViewCached needs the fragment's view to exist, and the rvList id must be a
      // RecyclerView for the cast to succeed.
      RecyclerViewUtils.initLinearListWithAnimator((RecyclerView) this.findViewCached(R.id.rvList), this.adapter);
      HouseAdapter houseAdapter = this.adapter;
      if (houseAdapter != null) {
         houseAdapter.setItems(this.houses);
      }

      houseAdapter = this.adapter;
      if (houseAdapter != null) {
         houseAdapter.setOnItemClickListener((parent, view, position, id) -> OtherHouseFragment.onItemClick(parent, view, position, id));
      }

      // Runs after the adapter exists, because the success callback writes rows through
      // getAdapter().
      this.fetchHouseList();
   }

   public final HouseAdapter getAdapter() {
      return this.adapter;
   }

   public void clearViewCache() {
      this.viewCache.clear();
   }

   @Override
   protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Objects.requireNonNull(inflater);
      // Passing a null parent means the root's XML layout params are not applied.
      return inflater.inflate(R.layout.fargment_other_house, null);
   }

   /**
    * Returns the cached view, or else looks the id up under the root view and caches the result.
    * It returns null when there is no root or no such id. Misses are not cached, so a later call
    * tries again.
    */
   public View findViewCached(int resId) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(resId);
      if (view == null) {
         View root = this.getView();
         if (root != null) {
            view = root.findViewById(resId);
            if (view != null) {
               cache.put(resId, view);
               return view;
            }
         }

         view = null;
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
