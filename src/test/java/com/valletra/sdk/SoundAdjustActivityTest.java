/*
 * Robolectric tests for the audio-processing options screen. One changes noise suppression, AGC
 * mode and target level, saves, and reads the values back through a new ApmOption; it then presses
 * Reset and checks both the stored values and the views. The other enters an overlong target level
 * and then taps send after the default SIP manager has been cleared.
 */
package com.valletra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.valletra.R;
import com.valletra.sdk.sound.ApmOption;
import com.valletra.sdk.sound.SoundAdjustActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The audio-processing screen saves its options and Reset brings back the defaults. */
@RunWith(RobolectricTestRunner.class)
public class SoundAdjustActivityTest {

    @Test
    public void savesOptionsAndResetRestoresDefaults() {
        // setup() takes the activity through create, start and resume, so the views already hold
        // the loaded defaults that the first two asserts check.
        SoundAdjustActivity activity = Robolectric.buildActivity(SoundAdjustActivity.class).setup().get();
        CheckBox ns = activity.findViewById(R.id.cb_ns);
        EditText targetLevel = activity.findViewById(R.id.et_agc_target_level);
        assertTrue(ns.isChecked());
        assertEquals("9", targetLevel.getText().toString());

        // Clicking toggles the box from its checked default to unchecked and runs any click
        // listener, as a user tap would.
        ns.performClick();
        ((RadioGroup) activity.findViewById(R.id.rg_agc_mode)).check(R.id.rb_agc_mode_0);
        targetLevel.setText("12");
        activity.findViewById(R.id.btn_save).performClick();

        // The new ApmOption is built from the activity context rather than read from the views, so
        // these checks see what Save stored.
        ApmOption saved = new ApmOption(activity);
        assertFalse(saved.isNsEnable());
        assertEquals(0, saved.getAgcMode());
        assertEquals(12, saved.getAgcTargetLevel());
        assertFalse(ns.isChecked());
        // The noise-suppression mode view is expected to be hidden while suppression is off.
        assertEquals(View.GONE, activity.findViewById(R.id.ns_mode_view).getVisibility());

        // Reset has to write the defaults (suppression on, mode 2, level 9) and also refill the
        // views, which the last two asserts confirm.
        activity.findViewById(R.id.btn_reset).performClick();
        ApmOption reset = new ApmOption(activity);
        assertTrue(reset.isNsEnable());
        assertEquals(2, reset.getAgcMode());
        assertEquals(9, reset.getAgcTargetLevel());
        assertTrue(ns.isChecked());
        assertEquals("9", targetLevel.getText().toString());
    }

    @Test
    public void refusesANumberTooLargeAndSendsNothingWithoutStack() {
        // With no default SIP manager, the send tap below runs without a stack, and the test
        // passes as long as that click throws nothing.
        SipStackHandler.clearDefaultSipManager();
        SoundAdjustActivity activity = Robolectric.buildActivity(SoundAdjustActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_agc_target_level)).setText("99999999999");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("参数有误", ShadowToast.getTextOfLatestToast());
        assertEquals(9, new ApmOption(activity).getAgcTargetLevel());

        ((EditText) activity.findViewById(R.id.et_message)).setText("hello");
        ((EditText) activity.findViewById(R.id.et_ip_callee)).setText("192.168.1.20");
        ((EditText) activity.findViewById(R.id.et_port_callee)).setText("5060");
        activity.findViewById(R.id.btn_send_msg).performClick();
    }
}
