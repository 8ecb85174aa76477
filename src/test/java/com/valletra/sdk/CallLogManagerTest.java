/*
 * Writes call-log rows straight into the SDK database with the same ContentValues builder the SDK
 * uses, then checks CallLogManager's reads: the full list newest first, missed calls only, a page,
 * a second-argument filter, an empty account, and deletion by id.
 */
package com.valletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valletra.sdk.db.DBHelper;
import com.valletra.sdk.manager.CallLogHelper;
import com.valletra.sdk.manager.CallLogManager;
import com.valletra.sdk.pjsua2.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Rows as the SDK writes them on disconnect, read and deleted through CallLogManager. */
@RunWith(RobolectricTestRunner.class)
public class CallLogManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every row has account 2001 and status 200; only number, start time and direction vary, and
     * logValuesForCall derives type and duration from start and incoming.
     */
    private void log(String number, long start, boolean incoming) {
        CallLog call = new CallLog();
        call.setNumber(number);
        call.setAccountId("2001");
        call.setStatusCode("200");
        // Inserts into the call_log table directly, with no SIP call involved.
        DBHelper.getInstance(app).insert("call_log", CallLogHelper.logValuesForCall(call, start, incoming));
    }

    @Test
    public void queriesAllMissedAndByPageThenDeletes() {
        long now = System.currentTimeMillis();
        log("8001", now - 90_000, true);   // answered: type 1, 90 s
        log("8002", now - 60_000, false);  // outgoing: type 2
        log("8003", 0, true);              // never answered: type 3, stamped now

        // A null second argument returns rows of every type.
        List<CallLog> all = CallLogManager.getCallLog("2001", null, app);
        assertEquals(3, all.size());
        assertEquals("8003", all.get(0).getNumber()); // newest first
        assertEquals(3, all.get(0).getType());
        assertEquals(2, all.get(1).getType());
        assertEquals(1, all.get(2).getType());
        // A start 90 000 ms before now gives 90, so duration is stored in whole seconds.
        assertEquals(90, all.get(2).getDuration());

        // The first argument, "10" here and null further down, does not hide the single missed
        // row.
        List<CallLog> missed = CallLogManager.getMissedCallLog("10", "2001", app);
        assertEquals(1, missed.size());
        assertEquals("8003", missed.get(0).getNumber());

        // With both paging arguments set to 1, the second-newest row, 8002, comes back, so the
        // first page is numbered 0.
        List<CallLog> page = CallLogManager.getCallLogByPage("2001", 1, 1, app);
        assertEquals(1, page.size());
        assertEquals("8002", page.get(0).getNumber());
        assertEquals(2, CallLogManager.getCallLog("2001", "2", app).size());
        // An empty account matches no rows and gives an empty list, not null.
        assertTrue(CallLogManager.getCallLog("", null, app).isEmpty());

        // Deleting the newest row by its id removes the only missed call, which the last query
        // confirms.
        CallLogManager.deleteCallLog(app, all.get(0).getId());
        assertEquals(2, CallLogManager.getCallLog("2001", null, app).size());
        assertTrue(CallLogManager.getMissedCallLog(null, "2001", app).isEmpty());
    }
}
