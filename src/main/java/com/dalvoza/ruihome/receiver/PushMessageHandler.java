/*
 * Opens MainActivity when a JSON push payload carries online equal to 1. Messages are dropped
 * while an in-call screen is current.
 */
package com.dalvoza.ruihome.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.haoge.easyandroid.easy.EasyLog;
import com.dalvoza.ruihome.App;
import com.dalvoza.ruihome.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    public static void handleMessage(Context context, String message) {
        EasyLog.Companion.getDEFAULT().e("!!!!收到了消息"+App.Companion.getCurrentActivityName());
        // The current activity name is checked first, so a call screen is never covered by
        // MainActivity.
        if (App.Companion.getCurrentActivityName()!=null&&App.Companion.getCurrentActivityName().contains("InCallActivity")) {
            return;
        }
        if (TextUtils.isEmpty(message))
            return;
        try {
            JSONObject object = new JSONObject(message);
            // optInt gives 0 when online is missing, so such a payload opens nothing. Malformed
            // JSON only prints a stack trace.
            int online = object.optInt("online");
            if(online==1){
                Intent in =new Intent(context, MainActivity.class);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
