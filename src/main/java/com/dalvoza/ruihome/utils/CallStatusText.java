/*
 * Maps a numeric SIP response code to a localized status string from the app's string resources,
 * returning null for any code that its chain of comparisons does not list.
 */
package com.dalvoza.ruihome.utils;

import android.content.Context;

import com.dalvoza.ruihome.R;

/**
 * 呼叫状态转文字合集
 */
public class CallStatusText {
    /**
     * 获取呼叫响应状态码对应的文字
     * @param context Context
     * @param api SIP状态码
     * @return 对应文字，未知状态码返回 null
     */
    public static String getStatusText(Context context, int api) {
        // The nested ternaries compare the code in order and take the first matching resource id.
        // Several codes share one string: 200 and 202 both give call_status_ok, and 480 and 486
        // both give call_status_busy_here. Any other value, such as 301 or 0, falls through to -1.
        int resId =
                api == 100 ? R.string.call_status_trying :          // 100 正在尝试呼叫
                        api == 180 ? R.string.call_status_ringing :         // 180 振铃
                                api == 200 ? R.string.call_status_ok :              // 200 OK
                                        api == 202 ? R.string.call_status_ok :              // 202 呼叫已执行
                                                api == 404 ? R.string.call_status_not_found :       // 404 找不到被叫用户
                                                        api == 408 ? R.string.call_status_request_timeout:   // 408 响应超时
                                                                api == 603 ? R.string.call_status_decline :         // 603 呼叫拒绝
                                                                        api == 480 ? R.string.call_status_busy_here :       // 480 对方没有接听
                                                                                api == 481 ? R.string.call_status_address_incomplete:  // 481 地址不完整
                                                                                        api == 483 ? R.string.call_status_too_many_hops:    // 483 跳数过多
                                                                                                api == 484 ? R.string.call_status_address_incomplete :    // 484 地址不完整
                                                                                                        api == 486 ? R.string.call_status_busy_here :       // 486 忙
                                                                                                                api == 487 ? R.string.call_status_decline :         // 487 被邀请者结束呼叫
                                                                                                                        -1;
        // -1 marks "no match", so callers get null instead of an exception and must check for it
        // before showing the text.
        if (resId == -1) {
            return null;
        }
        // The string is resolved through the given Context, so it follows the device locale;
        // context must not be null at this point.
        return context.getString(resId);
    }
}
