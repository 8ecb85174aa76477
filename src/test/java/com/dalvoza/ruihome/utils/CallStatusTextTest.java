/*
 * Maps SIP response codes to display strings through getStatusText. Several codes resolve to one
 * resource, and a code with no mapping gives null rather than a default text.
 */
package com.dalvoza.ruihome.utils;

import static com.dalvoza.ruihome.utils.CallStatusText.getStatusText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalvoza.ruihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SIP codes InCallActivity shows: several codes share a text, unknown ones have none. */
@RunWith(RobolectricTestRunner.class)
public class CallStatusTextTest {
    @Test
    public void sharedTextsAndUnknownCodes() {
        // Expected texts are read from the same resources getStatusText uses, so the test does not
        // depend on their wording.
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.call_status_ok), getStatusText(c, 202));
        assertEquals(c.getString(R.string.call_status_busy_here), getStatusText(c, 480));
        assertEquals(c.getString(R.string.call_status_address_incomplete), getStatusText(c, 481));
        assertEquals(c.getString(R.string.call_status_decline), getStatusText(c, 487));
        // Both 0 and 500 are unmapped, so the caller gets null and can show nothing.
        assertNull(getStatusText(c, 0));
        assertNull(getStatusText(c, 500));
    }
}
