/*
 * Opens a web page in the shared web activity and, for one particular entry URL only, reports page
 * start and end to MobclickAgent under a fixed page title. start() sets the static tracking flag
 * before launching, and onResume and onPause read it, so the most recent start() call decides
 * tracking for every open instance.
 */
package com.dalvoza.ruihome.ui.web;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.dalvoza.ruihome.base.BaseWebActivity;

public class WebViewActivity extends BaseWebActivity {

    @Override
    protected String getUrl(Intent intent) {
        return intent.getStringExtra("intent_web_url");
    }

    public static void start(Context context, String url) {
        // This is a plain substring test, so the URL still matches whatever token value follows
        // token=.
        if (url.contains("wx/thirdPartyEntry?redirectData=%7B%22name%22%3A%22registerFace%22%7D&token="))
            trackingState = trackingOn;
        else
            trackingState = "0";
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_web_url", url);
        context.startActivity(intent);
    }

    public static String trackingState = "0";
    public static String trackingOn = "1";

    @Override
    public void onPause() {
        super.onPause();
        if (trackingState.equals(trackingOn)) {
            String pageTitle = "个人-我的房屋-家属成员";
            MobclickAgent.onPageEnd(pageTitle);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (trackingState.equals(trackingOn)) {
            String pageTitle = "个人-我的房屋-家属成员";
            MobclickAgent.onPageStart(pageTitle);
        }
    }

}
