/*
 * Turns the version-check response into the library's Update, reading url, versionName, appText
 * and forceUpgrade from its data object. It also records the version name on UpdateChecker so that
 * a later cancel can mark it ignored.
 */
package com.dalvoza.ruihome.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;
import com.haoge.easyandroid.easy.EasyLog;

public final class UpdateJsonParser extends UpdateParser {
   UpdateJsonParser() {}

   @Override
   public Update parse(String json) throws JSONException {
      EasyLog.Companion.getDEFAULT().i(json + ">>>");
      Update update = new Update();
      JSONObject jsonObject = new JSONObject(json);
      update.setUpdateUrl(jsonObject.optJSONObject("data").optString("url"));
      update.setVersionName(jsonObject.optJSONObject("data").optString("versionName"));
      UpdateChecker.INSTANCE.setLatestVersionName(jsonObject.optJSONObject("data").optString("versionName"));
      update.setUpdateContent(jsonObject.optJSONObject("data").optString("appText"));
      // optInt gives 0 when the field is absent, so only an explicit 1 makes the update forced.
      update.setForced(jsonObject.optJSONObject("data").optInt("forceUpgrade") == 1);
      return update;
   }
}
