/*
 * Checks three SDK helpers: DateUtil counting days across a daylight-saving change,
 * SipMessageParser reading a header block that lacks its blank line, and AlarmUtil scheduling a
 * daily alarm.
 */
package com.valletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.valletra.sdk.utils.AlarmUtil;
import com.valletra.sdk.utils.DateUtil;
import com.valletra.sdk.utils.SipMessageParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The SDK's helpers for log ages, SIP headers and the daily log-cleanup alarm. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countsCalendarDaysAcrossDaylightSavingStart() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for one with a clock change and restored in finally, so
        // later tests keep the JVM's zone. The two timestamps are 47 hours apart; dividing by 24
        // hours would give 1, so the result of 2 shows that days are counted by date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // noon on 9 and 11 March 2024; the clocks went forward on the 10th
            assertEquals(2L, (long) DateUtil.getDistanceTimestamp(1710003600000L, 1710172800000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void keepsTheLastHeaderOfAMessageWithoutBlankLine() throws Exception {
        // The last header ends the string with no CRLF, yet To is still parsed.
        assertEquals("<sip:8001@sip.test>", SipMessageParser.parseSIPMessageHeader(
                "MESSAGE sip:8001@sip.test SIP/2.0\r\nFrom: <sip:1001@sip.test>\r\nTo: <sip:8001@sip.test>").get("To"));
    }

    @Test
    public void aDailyTimeAlreadyPassedIsFirstDueTomorrow() {
        long now = System.currentTimeMillis();
        // With every time argument 0, the daily time has already passed today, so the first
        // trigger falls within the next 24 hours rather than in the past.
        AlarmUtil.sendAlarmEveryday(app, 0, 0, 0, 0);
        long due = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(due > now && due <= now + 24 * 60 * 60 * 1000);
    }
}
