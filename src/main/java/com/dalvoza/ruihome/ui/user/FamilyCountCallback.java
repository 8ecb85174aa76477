/*
 * Records how many family members each house has, while the family-count pass runs. It keeps them
 * in a map that it shares with the fragment through a Kotlin reference holder. Each successful
 * response adds one entry: the size of the list, keyed by the house id of its first element. An
 * empty list adds nothing, so that house later reads as zero. A failed request replaces the map
 * with an empty one, shows the message and logs it.
 */
package com.dalvoza.ruihome.ui.user;

import kotlin.jvm.internal.Ref;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasyToast;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class FamilyCountCallback extends ACallback<ResultBaseBean<ArrayList<AddFamily>>> {
   final Ref.ObjectRef<HashMap<Long, Integer>> mNumMap;

   FamilyCountCallback(Ref.ObjectRef<HashMap<Long, Integer>> mNumMap) {
      this.mNumMap = mNumMap;
   }

   @Override
   public void onFail(int code, String msg) {
      // Swapping in a new map, instead of clearing the old one, drops every count recorded so far;
      // anything that later reads the holder sees the new map.
      this.mNumMap.element = new HashMap<>();
      EasyToast.Companion.getDEFAULT().show(msg);
      EasyLog.Companion.getDEFAULT().e("fail = code = " + code + " ||| msg = " + msg + " ");
   }

   // Each response lists the families of one house; the house id is taken from the first entry.
   @Override
   public void onSuccess(ResultBaseBean<ArrayList<AddFamily>> t) {
      if (t != null) {
         Ref.ObjectRef<HashMap<Long, Integer>> numMap = this.mNumMap;
         try {
            ArrayList<AddFamily> data = t.getData();
            if (data.size() > 0) {
               Map<Long, Integer> counts = numMap.element;
               Long spacialOrgId = data.get(0).getSpacialOrgId();
               // A null house id throws here and the catch below swallows it, so a list whose
               // first entry has no id records no count.
               Objects.requireNonNull(spacialOrgId);
               counts.put(spacialOrgId, data.size());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
