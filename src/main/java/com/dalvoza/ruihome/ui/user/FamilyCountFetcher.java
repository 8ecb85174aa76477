package com.dalvoza.ruihome.ui.user;

import b.a.l;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;

import java.util.ArrayList;

/**
 * Maps one house to the request listing its families; used as the per-item step of the counting
 * stream.
 */
public final class FamilyCountFetcher implements b.a.d.f_2 {
   FamilyCountFetcher() {
   }

   public l<ResultBaseBean<ArrayList<AddFamily>>> fetchFamilies(House hourseBean) {
      Long enclosureId = hourseBean.getEnclosureId();
      l observable;
      // A house without an id yields an error stream instead of a request, reported with code 1.
      if (enclosureId == null) {
         observable = l.b((Throwable) (new com.vise.b.b.e.a_2((Throwable) (new Exception("获取房屋ID失败")), 1)));
      } else {
         observable = com.vise.b.b.a_2.f().a(ApiService.class).listFamilies(enclosureId.longValue()).a(com.vise.b.b.d.c_2.a());
      }

      return observable;
   }

   @Override
   public Object apply(Object house) {
      return this.fetchFamilies((House) house);
   }
}
