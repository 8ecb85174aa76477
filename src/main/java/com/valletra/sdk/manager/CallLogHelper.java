package com.valletra.sdk.manager;

import android.content.ContentValues;

import com.valletra.sdk.pjsua2.CallLog;
import com.valletra.sdk.utils.MediaUtils;

public class CallLogHelper {


    /**
     * Builds one row for the "call_log" table. The type codes match the reads in CallLogManager: 3
     * is queried there as missed calls. A positive date is taken as the call's start time in epoch
     * milliseconds. When isIncoming is false the type is always 2.
     */
    public static ContentValues logValuesForCall(CallLog call, long date, boolean isIncoming) {
        ContentValues values = new ContentValues();
        // 1 incoming, 2 outgoing, 3 missed
        int callType = 3;
        if (isIncoming) {
            if (date > 0) {
                callType = 1;
            } else if (!call.getStatusCode().equals("603") && !call.getStatusCode().equals("486")) {
                call.getStatusCode().equals("200");
            }
        } else {
            callType = 2;
        }

        values.put("type", callType);
        // Duration is whole seconds from the start time until now, or 0 with no start time. For
        // example, a start 65,400 ms ago gives 65, because integer division drops the rest.
        values.put("duration", date > 0 ? (System.currentTimeMillis() - date) / 1000 : 0L);

        values.put("number", call.getNumber());

        // With no start time, the row is stamped with the current time. The list queries sort on
        // this column.
        values.put("date", date > 0 ? date : System.currentTimeMillis());


        values.put("account_id", call.getAccountId());
        values.put("status_code", call.getStatusCode());
        values.put("status_text", call.getStatusText());
        // Any non-positive date is passed on as -1, so every "no start time" case reaches
        // MediaUtils as the same value.
        String imgPath = MediaUtils.getImgUrl(call.getNumber(), date <= 0 ? -1 : date);

        values.put("img_url", imgPath);

        values.put("name", call.getName());
        return values;
    }

}
