/*
 * Turns one House into the request that lists that house's families; the family-count stream uses
 * it as its flatMap function. A house without an enclosure id gets no request. It gets an error
 * observable with code 1 instead, and through flatMap that error ends the whole stream with a
 * failure.
 */
package com.dalvoza.ruihome.ui.user;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.utils.ApiService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.exception.ApiException;

import java.util.ArrayList;

public final class FamilyCountFetcher implements Function {
   FamilyCountFetcher() {
   }

   public Observable<ResultBaseBean<ArrayList<AddFamily>>> fetchFamilies(House house) {
      Long enclosureId = house.getEnclosureId();
      Observable observable;
      if (enclosureId == null) {
         observable = Observable.error(new ApiException(new Exception("获取房屋ID失败"), 1));
      } else {
         observable = ViseHttp.RETROFIT().create(ApiService.class).listFamilies(enclosureId.longValue()).compose(ApiTransformer.norTransformer());
      }

      return observable;
   }

   @Override
   public Object apply(Object house) {
      return this.fetchFamilies((House) house);
   }
}
