/*
 * Schedules and cancels a daily wake-up broadcast through AlarmManager. sendAlarmEveryday sets a
 * repeating alarm at a given local time of day. cancelAlarm removes it by rebuilding a
 * PendingIntent with the same action and request code, so the two methods must keep those values
 * in step.
 */
package com.valletra.sdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Locale;

public class AlarmUtil {

    /**
     * Action carried by the broadcast; a receiver must filter on this string to get the alarm.
     */
    public static final String INTENT_ACTION_ALARM = "intent.action.alarm";

    /**
     * 每日固定时间执行广播,时间为24小时制
     */
    public static void sendAlarmEveryday(Context context, int hour, int minute, int second, int millisecond) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        // A time already passed today is first due tomorrow.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // For hour 8 called at 14:00, 08:00 today has passed, so the first broadcast fires at
            // 08:00 tomorrow and then every INTERVAL_DAY.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ALARM);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);
    }


}
