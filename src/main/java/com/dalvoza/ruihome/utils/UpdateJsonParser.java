package com.dalvoza.ruihome.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateJsonParser extends org.lzh.framework.updatepluginlib.a.m {
   UpdateJsonParser() {}

   @Override
   public org.lzh.framework.updatepluginlib.d.b_2 a(String json) throws JSONException {
      com.haoge.easyandroid.easy.c_2.a.a().b((new StringBuilder()).append(json).append(">>>").toString(), new Object[0]);
      org.lzh.framework.updatepluginlib.d.b_2 update = new org.lzh.framework.updatepluginlib.d.b_2();
      JSONObject jsonObject = new JSONObject(json);
      update.b(jsonObject.optJSONObject("data").optString("url"));
      update.c(jsonObject.optJSONObject("data").optString("versionName"));
      UpdateChecker.INSTANCE.setLatestVersionName(jsonObject.optJSONObject("data").optString("versionName"));
      update.a(jsonObject.optJSONObject("data").optString("appText"));
      update.b(jsonObject.optJSONObject("data").optInt("forceUpgrade") == 1);
      return update;
   }
}
