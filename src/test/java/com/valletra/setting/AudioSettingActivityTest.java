/*
 * Robolectric tests for the audio settings screen. The first fills every field, saves through the
 * confirm dialog, and checks the shared AudioParams, the music stream volume and the process kill.
 * It then opens a second activity and checks that the fields reload. The second shows that one bad
 * field stops the whole save. The third sends a single tap to the algorithm-four radio and expects
 * exactly one launch of the sound screen. Every save goes through confirmSave, which presses Save,
 * presses the positive button of the latest dialog and then idles the main looper.
 */
package com.valletra.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.valletra.R;
import com.valletra.sdk.SipStackHandler;
import com.valletra.sdk.pjsua2.AudioParams;
import com.valletra.sdk.pjsua2.SipConfigSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingActivityTest {
    /**
     * Taken from the SipConfigSetting instance when the test object is built; the asserts read
     * this object after saving to see what the activity wrote into the live config.
     */
    private final AudioParams params = SipConfigSetting.with().getAudioParams();

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * CompoundButton covers the switch, the radios and the checkboxes, so one helper reads all of
     * them.
     */
    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static void confirmSave(Activity a) {
        a.findViewById(R.id.saveButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted to the main thread by the dialog click, so the asserts that
        // follow see the finished save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesIntoConfigAndStoreThenReloads() {
        AudioSettingActivity a = Robolectric.setupActivity(AudioSettingActivity.class);
        ((SeekBar) a.findViewById(R.id.volumeSeekBar)).setProgress(5);
        ((EditText) a.findViewById(R.id.micVolumeEdit)).setText("1.5");
        ((EditText) a.findViewById(R.id.speakerVolumeEdit)).setText("0.5");
        ((EditText) a.findViewById(R.id.jitterInitEdit)).setText("20");
        ((EditText) a.findViewById(R.id.jitterMaxEdit)).setText("300");
        ((EditText) a.findViewById(R.id.tailLengthEdit)).setText("150");
        // Checking a radio inside its group unchecks its siblings, so algorithm three and the high
        // strength are left as the only choices in their groups.
        for (int id : new int[]{R.id.recordAudioSwitch, R.id.algorithmThreeRadio, R.id.echoFifoCheckBox,
                R.id.echoStrengthCheckBox, R.id.echoStrengthHighRadio}) {
            ((CompoundButton) a.findViewById(id)).setChecked(true);
        }
        confirmSave(a);

        assertEquals(1.5f, params.getRxLevel(), 0);
        assertEquals(0.5f, params.getTxLevel(), 0);
        assertTrue(params.isAudRecordEnable());
        assertEquals(20, params.getJbInit());
        assertEquals(300, params.getJbMax());
        assertEquals(150, params.getTailLength());
        // The chosen options are combined with bitwise OR: 3 | 0x20 | 0x300 = 0x323, which is 803.
        assertEquals(3 | 0x20 | 0x300, params.getOptions());
        assertEquals(5, a.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        // ShadowProcess records the kill instead of ending the test JVM, so the test can still
        // open a second activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A second activity must rebuild its fields from what was saved, not from views left over
        // from the first one.
        AudioSettingActivity b = Robolectric.setupActivity(AudioSettingActivity.class);
        assertEquals(5, ((SeekBar) b.findViewById(R.id.volumeSeekBar)).getProgress());
        assertEquals("1.5 0.5 20 300 150", text(b, R.id.micVolumeEdit) + " " + text(b, R.id.speakerVolumeEdit) + " "
                + text(b, R.id.jitterInitEdit) + " " + text(b, R.id.jitterMaxEdit) + " " + text(b, R.id.tailLengthEdit));
        assertEquals(View.VISIBLE, b.findViewById(R.id.echoOptionsLayout).getVisibility());
        // tailLengthSwitch is expected on although the test never set it, and echoNoiseCheckBox is
        // the only one expected off.
        assertEquals("true true true true false true true", checked(b, R.id.recordAudioSwitch) + " "
                + checked(b, R.id.tailLengthSwitch) + " " + checked(b, R.id.algorithmThreeRadio) + " "
                + checked(b, R.id.echoFifoCheckBox) + " " + checked(b, R.id.echoNoiseCheckBox) + " "
                + checked(b, R.id.echoStrengthCheckBox) + " " + checked(b, R.id.echoStrengthHighRadio));
    }

    @Test
    public void aBadFieldSavesNothing() {
        AudioSettingActivity a = Robolectric.setupActivity(AudioSettingActivity.class);
        // The original mic level; the edit gets mic + 1, so any partial save would change it.
        float mic = params.getRxLevel();
        ((EditText) a.findViewById(R.id.micVolumeEdit)).setText(String.valueOf(mic + 1));
        ((EditText) a.findViewById(R.id.tailLengthEdit)).setText("0");
        confirmSave(a);

        assertEquals("尾长参数需大于0", ShadowToast.getTextOfLatestToast());
        assertEquals(mic, params.getRxLevel(), 0);
        AudioSettingActivity b = Robolectric.setupActivity(AudioSettingActivity.class);
        // String.valueOf(1f) is "1.0", so the reloaded screen is expected to show a mic level of
        // 1.
        assertEquals(String.valueOf(1f), text(b, R.id.micVolumeEdit));
    }

    @Test
    public void oneTapOnAlgorithmFourOpensTheSoundScreenOnce() {
        SipStackHandler.clearDefaultSipManager();
        // The test starts from a fresh default SIP manager initialised on the test application,
        // and clears it again after the tap so later tests do not inherit it.
        SipStackHandler.init(RuntimeEnvironment.getApplication());
        AudioSettingActivity a = Robolectric.setupActivity(AudioSettingActivity.class);
        View four = a.findViewById(R.id.algorithmFourRadio);
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP at one point and one time form a single tap. The two asserts below
        // require that the whole sequence starts exactly one activity.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            four.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        SipStackHandler.clearDefaultSipManager();

        assertEquals("com.valletra.sdk.sound.SoundAdjustActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so null here means no second
        // launch was queued.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
