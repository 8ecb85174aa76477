/*
 * Counts the calendar days between two millisecond timestamps in the default time zone.
 */
package com.valletra.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static Long getDistanceTimestamp(long time1, long time2) {
        Long diff;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so 23:00 and 01:00
            // the next day differ by 1, while 00:10 and 23:50 on the same day give 0.
            String d1 = sdf.format(new Date(time1));// 将毫秒数转换成yyyy-MM-dd这样的格式
            Date dateTime1 = sdf.parse(d1);// 又解析成time类型
            String d2 = sdf.format(new Date(time2));// 将毫秒数转换成yyyy-MM-dd这样的格式
            Date dateTime2 = sdf.parse(d2);// 又解析成time类型
            long diffTimeStamp = dateTime2.getTime() - dateTime1.getTime();
            // Rounded, since a day across a daylight-saving change lasts 23 or 25 hours.
            diff = Math.round(diffTimeStamp / (1000 * 60 * 60 * 24.0));

        } catch (ParseException e) {
            e.printStackTrace();
            diff = null;
        }
        return diff;
    }

}
