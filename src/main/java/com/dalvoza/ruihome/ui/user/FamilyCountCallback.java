package com.dalvoza.ruihome.ui.user;

import kotlin.jvm.internal.Ref;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.ResultBaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Receives each house's family list and records its size under that house's id in the shared map.
 */
public final class FamilyCountCallback extends com.vise.b.b.b.a_2<ResultBaseBean<ArrayList<AddFamily>>> {
   final Ref.ObjectRef<HashMap<Long, Integer>> mNumMap;

   FamilyCountCallback(Ref.ObjectRef<HashMap<Long, Integer>> mNumMap) {
      this.mNumMap = mNumMap;
   }

   @Override
   public void a(int code, String msg) {
      // A failure replaces the whole map with an empty one, dropping counts already collected from
      // other houses.
      this.mNumMap.element = new HashMap<>();
      com.haoge.easyandroid.easy.f_2.a.b().a(msg, new Object[0]);
      com.haoge.easyandroid.easy.c_2.a.a().c("fail = code = " + code + " ||| msg = " + msg + " ", new Object[0]);
   }

   // Each response lists the families of one house; the house id is taken from the first entry.
   @Override
   public void a(ResultBaseBean<ArrayList<AddFamily>> t) {
      if (t != null) {
         Ref.ObjectRef<HashMap<Long, Integer>> numMap = this.mNumMap;
         try {
            ArrayList<AddFamily> data = t.getData();
            // An empty list records nothing, which later shows as 0 for that house.
            if (data.size() > 0) {
               Map<Long, Integer> counts = numMap.element;
               Long spacialOrgId = data.get(0).getSpacialOrgId();
               // A missing id throws here and is caught below, so that response adds no count.
               Objects.requireNonNull(spacialOrgId);
               counts.put(spacialOrgId, data.size());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
