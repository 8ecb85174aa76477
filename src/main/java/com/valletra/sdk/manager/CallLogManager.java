/*
 * Reads and deletes rows of the SQLite "call_log" table through DBHelper, turning each row into a
 * CallLog. The general getCallLog walks the cursor. The per-account and missed-call helpers only
 * build a selection and delegate to it. getCallLogByPage repeats the same row mapping on its own
 * direct query so that it can add an offset. The account-based reads sort newest first by date. A
 * null or empty account id returns an empty list without touching the database.
 */
package com.valletra.sdk.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valletra.sdk.db.DBHelper;
import com.valletra.sdk.pjsua2.CallLog;

import java.util.ArrayList;
import java.util.List;

public class CallLogManager {

    /**
     * These are the columns read back into CallLog. Each one is looked up by name in the loops
     * below, so this list must stay in step with those lookups.
     */
    private static final String[] CALL_LOG_FULL_PROJECTION = new String[]{
            "_id",
            "date",
            "duration",
            "number",
            "type",
            "name",
            "account_id",
            "status_code",
            "status_text",
            "img_url"
    };

    /**
     * 获取通话历史
     */
    public static List<CallLog> getCallLog(Context mContext, String selection, String[] selectionArgs, String sortOrder, String limit) {
        // A new list is built on each call and stays empty when nothing matches.
        List<CallLog> callLogList = new ArrayList<>();
        // Selection, arguments, sort order and limit come straight from the caller; limit is a
        // string here, for example "20".
        Cursor callCursor = DBHelper.getInstance(mContext).query("call_log", CALL_LOG_FULL_PROJECTION, selection,
                selectionArgs, sortOrder, limit);
        // moveToFirst is false for a result with no rows, so zero rows skip the loop. A null
        // cursor is skipped the same way.
        if (callCursor != null && callCursor.moveToFirst()) {
            do {
                CallLog callLog = new CallLog();
                // Each index is resolved by column name rather than by position, so the order of
                // the projection doesn't matter.
                int columnIndex = callCursor.getColumnIndex("_id");
                int _id = callCursor.getInt(columnIndex);
                callLog.setId(_id);

                columnIndex = callCursor.getColumnIndex("date");
                long date = callCursor.getLong(columnIndex);
                callLog.setDate(date);

                columnIndex = callCursor.getColumnIndex("duration");
                // Duration is stored in whole seconds. CallLogHelper writes elapsed milliseconds
                // divided by 1000, so a 90,000 ms call reads back as 90.
                long durationSeconds = callCursor.getLong(columnIndex);
                callLog.setDuration(durationSeconds);

                columnIndex = callCursor.getColumnIndex("number");
                String number = callCursor.getString(columnIndex);
                callLog.setNumber(number);

                columnIndex = callCursor.getColumnIndex("name");
                String name = callCursor.getString(columnIndex);
                callLog.setName(name);

                columnIndex = callCursor.getColumnIndex("type");
                // Type codes are 1 incoming, 2 outgoing and 3 missed, as CallLogHelper assigns
                // them.
                int type = callCursor.getInt(columnIndex);
                callLog.setType(type);

                columnIndex = callCursor.getColumnIndex("account_id");
                String accountId = callCursor.getString(columnIndex);
                callLog.setAccountId(accountId);

                columnIndex = callCursor.getColumnIndex("status_code");
                // The status code is kept as text, for example "486", not as an int.
                String code = callCursor.getString(columnIndex);
                callLog.setStatusCode(code);

                columnIndex = callCursor.getColumnIndex("status_text");
                String text = callCursor.getString(columnIndex);
                callLog.setStatusText(text);

                columnIndex = callCursor.getColumnIndex("img_url");
                String imgUrl = callCursor.getString(columnIndex);
                callLog.setImgUrl(imgUrl);

                callLogList.add(callLog);


            } while (callCursor.moveToNext());
        }

        // The cursor is closed only after every row has been copied, because CallLog keeps values
        // rather than the cursor.
        if (callCursor != null) {
            callCursor.close();
        }

        return callLogList;
    }

    /**
     *  删除通话历史中某条数据
     */
    public static void deleteCallLog(Context mContext, int rowId) {
        // The int id is turned into the string bind argument for "_id=?"; for example, 42 becomes
        // "42".
        DBHelper.getInstance(mContext).delete("call_log", "_id=?", new String[]{rowId + ""});
    }

    /**
     *  获取通话历史全部
     */
    public static List<CallLog> getCallLog(String accountId, String limit, Context mContext) {
        // An empty account id returns early, so no query runs without an account filter.
        if (TextUtils.isEmpty(accountId)) {
            return new ArrayList<>();
        }
        return getCallLog(mContext, "account_id=?", new String[]{accountId}, "date DESC", limit);
    }

    /**
     *  分页获取通话历史
     */
    public static List<CallLog> getCallLogByPage(String accountId, int limit, int offset, Context mContext) {
        if (TextUtils.isEmpty(accountId)) {
            return new ArrayList<>();
        }

        List<CallLog> callLogList = new ArrayList<>();

        // This queries the readable database directly so that limit and offset can be appended to
        // the order clause.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDB();
        // For example, limit 20 and offset 40 give "date DESC limit 20 offset 40", which returns
        // the 41st to 60th newest calls.
        Cursor callCursor = db.query("call_log", CALL_LOG_FULL_PROJECTION,
                "account_id=?", new String[]{accountId}, null, null, "date DESC limit " + limit + " offset " + offset);

        // The mapping is identical to the loop in getCallLog, so any column change must be made in
        // both places.
        if (callCursor != null && callCursor.moveToFirst()) {
            do {
                CallLog callLog = new CallLog();
                int columnIndex = callCursor.getColumnIndex("_id");
                int _id = callCursor.getInt(columnIndex);
                callLog.setId(_id);

                columnIndex = callCursor.getColumnIndex("date");
                long date = callCursor.getLong(columnIndex);
                callLog.setDate(date);

                columnIndex = callCursor.getColumnIndex("duration");
                long durationSeconds = callCursor.getLong(columnIndex);
                callLog.setDuration(durationSeconds);

                columnIndex = callCursor.getColumnIndex("number");
                String number = callCursor.getString(columnIndex);
                callLog.setNumber(number);

                columnIndex = callCursor.getColumnIndex("name");
                String name = callCursor.getString(columnIndex);
                callLog.setName(name);


                columnIndex = callCursor.getColumnIndex("type");
                int type = callCursor.getInt(columnIndex);
                callLog.setType(type);

                columnIndex = callCursor.getColumnIndex("account_id");
                String aId = callCursor.getString(columnIndex);
                callLog.setAccountId(aId);

                columnIndex = callCursor.getColumnIndex("status_code");
                String code = callCursor.getString(columnIndex);
                callLog.setStatusCode(code);

                columnIndex = callCursor.getColumnIndex("status_text");
                String text = callCursor.getString(columnIndex);
                callLog.setStatusText(text);

                columnIndex = callCursor.getColumnIndex("img_url");
                String imgUrl = callCursor.getString(columnIndex);
                callLog.setImgUrl(imgUrl);

                callLogList.add(callLog);

            } while (callCursor.moveToNext());
        }

        if (callCursor != null) {
            callCursor.close();
        }

        return callLogList;
    }

    /**
     *  获取未接通话
     */
    public static List<CallLog> getMissedCallLog(String limit, String accountId, Context mContext) {
        // As in the other account reads, a missing account id gives an empty list.
        if (TextUtils.isEmpty(accountId)) {
            return new ArrayList<>();
        }
        // Type 3 is bound as the string "3". That is the code CallLogHelper keeps for an incoming
        // call with no positive start date.
        return getCallLog(mContext, "type=? and account_id=?", new String[]{"3", accountId}, "date DESC", limit);
    }

}
