/*
 * Checks CallManager's pending-call state through a WeakHandler bound to a live screen. A handler
 * message makes that screen start the stored source intent, and each state intent passed to
 * setCallIntent decides whether that source is kept or dropped.
 */
package com.dalvoza.ruihome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.base.WeakHandler;
import com.dalvoza.ruihome.ui.talk.InCallActivity;
import com.dalvoza.ruihome.ui.user.AboutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/** The call a screen returns to (WeakHandler → jumpToPendingCall): kept only while its state is 1 to 5. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    /**
     * Builds a call-state intent with a fixed type 3 and the given status extra, the two keys
     * setCallIntent reads.
     */
    private static Intent state(int status) {
        return new Intent().putExtra("intent_call_type", 3).putExtra("intent_extra_call_status", status);
    }

    @Test
    public void returnsToTheCallOnlyWhileItLasts() {
        CallManager calls = CallManager.getInstance();
        // getInstance hands every test the same object, so reset runs first and each step starts
        // from known state.
        calls.reset();
        BaseMvpActivity host = Robolectric.buildActivity(AboutAct.class).setup().get();
        // The handler holds the screen only weakly, and the local host keeps it alive until the
        // posted message has run.
        WeakHandler handler = new WeakHandler(new WeakReference<>(host));
        // as MainActivity keeps them: the incoming call's intent, then each state change
        calls.setSourceIntent(new Intent(host, InCallActivity.class).putExtra("intent_call_type", 1));
        calls.setCallIntent(state(5));
        // The message is posted to the main looper and runs only when that looper is idled, which
        // is why idle() comes before the started intent is read.
        handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is the stored source, not the state intent: it targets InCallActivity
        // and carries type 1, not 3.
        Intent back = shadowOf(host).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("intent_call_type", 0));

        calls.setCallIntent(state(6)); // disconnected: both dropped
        assertNull(calls.getSourceIntent());
        // After the drop the same message starts nothing, so getNextStartedActivity returns null.
        handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());

        // Stores a source intent again so the next step has one to drop.
        calls.setSourceIntent(back);
        calls.setCallIntent(new Intent()); // a state intent without a state drops them too
        // A state intent with no status counts as no call, the same as status 6.
        assertFalse(calls.isInCall());
        assertNull(calls.getSourceIntent());
    }
}
